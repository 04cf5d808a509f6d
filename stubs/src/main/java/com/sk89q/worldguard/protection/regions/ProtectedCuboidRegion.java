// Stand-in for WorldGuard: com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion, a box-shaped region.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {

    private final BlockVector3 min;
    private final BlockVector3 max;

    public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        // This stub does not check the id, whereas WorldGuard refuses an id with characters
        // outside its allowed set.
        super(id);
        this.min = pt1.getMinimum(pt2);
        this.max = pt1.getMaximum(pt2);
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
        return p.containedWithin(min, max);
    }
}
