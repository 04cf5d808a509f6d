// Stand-in for WorldEdit: com.sk89q.worldedit.util.Location, a position with direction in an extent.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.Vector3;

public class Location {

    private final Extent extent;
    private final Vector3 position;
    private final float yaw;
    private final float pitch;

    public Location(Extent extent, double x, double y, double z, float yaw, float pitch) {
        this.extent = extent;
        this.position = Vector3.at(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Extent getExtent() {
        return extent;
    }

    public Vector3 toVector() {
        return position;
    }

    public double getX() {
        return position.x();
    }

    public double getY() {
        return position.y();
    }

    public double getZ() {
        return position.z();
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
