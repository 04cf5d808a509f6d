// Stand-in for WorldEdit: com.sk89q.worldedit.math.BlockVector3, a block position.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {

    public static final BlockVector3 ZERO = new BlockVector3(0, 0, 0);

    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    public BlockVector3 withY(int y) {
        return new BlockVector3(x, y, z);
    }

    public BlockVector3 add(BlockVector3 other) {
        return new BlockVector3(x + other.x, y + other.y, z + other.z);
    }

    public BlockVector3 subtract(BlockVector3 other) {
        return new BlockVector3(x - other.x, y - other.y, z - other.z);
    }

    public BlockVector3 getMinimum(BlockVector3 other) {
        return new BlockVector3(Math.min(x, other.x), Math.min(y, other.y), Math.min(z, other.z));
    }

    public BlockVector3 getMaximum(BlockVector3 other) {
        return new BlockVector3(Math.max(x, other.x), Math.max(y, other.y), Math.max(z, other.z));
    }

    /** Whether this position lies in the box between min and max, both included. */
    public boolean containedWithin(BlockVector3 min, BlockVector3 max) {
        return x >= min.x && x <= max.x && y >= min.y && y <= max.y && z >= min.z && z <= max.z;
    }
}
