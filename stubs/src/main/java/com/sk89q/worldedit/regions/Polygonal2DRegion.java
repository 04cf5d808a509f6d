// Stand-in for WorldEdit: com.sk89q.worldedit.regions.Polygonal2DRegion, a polygon footprint between two heights.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.List;

import standin.worldedit.Polygons;

public class Polygonal2DRegion implements Region {

    private final World world;
    private final List<BlockVector2> points;
    private final BlockVector3 min;
    private final BlockVector3 max;

    public Polygonal2DRegion(World world, List<BlockVector2> points, int minY, int maxY) {
        this.world = world;
        this.points = List.copyOf(points);
        BlockVector3[] box = Polygons.bounds(this.points, minY, maxY);
        this.min = box[0];
        this.max = box[1];
    }

    public List<BlockVector2> getPoints() {
        return points;
    }

    @Override
    public World getWorld() {
        return world;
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
