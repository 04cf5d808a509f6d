// Stand-in for WorldGuard: com.sk89q.worldguard.protection.regions.ProtectedPolygonalRegion, a polygon between two heights (its outline counts as inside).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.List;

import standin.worldedit.Polygons;

public class ProtectedPolygonalRegion extends ProtectedRegion {

    private final List<BlockVector2> points;
    private final BlockVector3 min;
    private final BlockVector3 max;

    public ProtectedPolygonalRegion(String id, List<BlockVector2> points, int minY, int maxY) {
        // This stub does not check the id, whereas WorldGuard refuses an id with characters
        // outside its allowed set.
        super(id);
        this.points = List.copyOf(points);
        BlockVector3[] box = Polygons.bounds(this.points, minY, maxY);
        this.min = box[0];
        this.max = box[1];
    }

    public List<BlockVector2> getPoints() {
        return points;
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return min;
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return max;
    }

    @Override
    public boolean contains(BlockVector3 p) {
        return p.y() >= min.y() && p.y() <= max.y() && Polygons.contains(points, p.x(), p.z());
    }
}
