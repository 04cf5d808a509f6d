// Stand-in for WorldEdit: com.sk89q.worldedit.function.operation.ForwardExtentCopy, copies a region's blocks between extents.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

public class ForwardExtentCopy implements Operation {

    private final Extent source;
    private final Region region;
    private final Extent destination;
    private final BlockVector3 to;

    /** Copies each block of the region so that the region's minimum point lands on {@code to}. */
    public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
        this.source = source;
        this.region = region;
        this.destination = destination;
        this.to = to;
    }

    @Override
    public Operation resume() throws WorldEditException {
        BlockVector3 offset = to.subtract(region.getMinimumPoint());
        for (BlockVector3 position : region) {
            destination.setBlock(position.add(offset), source.getBlock(position));
        }
        return null;
    }
}
