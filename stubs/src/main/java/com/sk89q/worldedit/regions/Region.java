// Stand-in for WorldEdit: com.sk89q.worldedit.regions.Region, a selected shape of blocks.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface Region extends Iterable<BlockVector3> {

    World getWorld();

    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();

    boolean contains(BlockVector3 position);

    /** The region's blocks, layer by layer from the bottom (y, then x, then z). */
    @Override
    default Iterator<BlockVector3> iterator() {
        BlockVector3 min = getMinimumPoint();
        BlockVector3 max = getMaximumPoint();
        return new Iterator<>() {
            private int x = min.x();
            private int y = min.y();
            private int z = min.z() - 1;
            private BlockVector3 next = advance();

            private BlockVector3 advance() {
                while (true) {
                    if (++z > max.z()) {
                        z = min.z();
                        if (++x > max.x()) {
                            x = min.x();
                            if (++y > max.y()) {
                                return null;
                            }
                        }
                    }
                    BlockVector3 position = BlockVector3.at(x, y, z);
                    if (contains(position)) {
                        return position;
                    }
                }
            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public BlockVector3 next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                BlockVector3 current = next;
                next = advance();
                return current;
            }
        };
    }
}
