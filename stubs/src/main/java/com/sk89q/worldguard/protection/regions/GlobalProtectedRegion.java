// Stand-in for WorldGuard: com.sk89q.worldguard.protection.regions.GlobalProtectedRegion, the world-wide region with no area of its own.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class GlobalProtectedRegion extends ProtectedRegion {

    public GlobalProtectedRegion(String id) {
        super(id);
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return BlockVector3.ZERO;
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return BlockVector3.ZERO;
    }

    /** Holds no blocks: it applies everywhere without being found at a point. */
    @Override
    public boolean contains(BlockVector3 position) {
        return false;
    }
}
