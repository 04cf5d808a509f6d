// Stand-in for WorldEdit: com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard, a clipboard holding the blocks of its region's box.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import org.bukkit.Material;

public class BlockArrayClipboard implements Clipboard {

    private final Region region;
    private final BlockVector3 min;
    private final BlockVector3 size;
    private final Material[] blocks;
    private BlockVector3 origin;

    public BlockArrayClipboard(Region region) {
        this.region = region;
        this.min = region.getMinimumPoint();
        this.size = region.getMaximumPoint().subtract(min).add(BlockVector3.at(1, 1, 1));
        long volume = (long) size.x() * size.y() * size.z();
        if (volume > Integer.MAX_VALUE - 8) {
            throw new IllegalArgumentException("region too large for a clipboard: " + volume + " blocks");
        }
        this.blocks = new Material[(int) volume];
        this.origin = min;
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    /** Air where nothing was copied. */
    @Override
    public Material getBlock(BlockVector3 position) {
        int index = index(position);
        return index < 0 || blocks[index] == null ? Material.AIR : blocks[index];
    }

    @Override
    public boolean setBlock(BlockVector3 position, Material block) {
        // Any position inside the region's bounding box is stored here, even one outside a
        // polygon's footprint, and getBlock then returns it; WorldEdit's BlockArrayClipboard
        // checks region.contains, so it returns false here and air from getBlock.
        int index = index(position);
        if (index < 0) {
            return false;
        }
        blocks[index] = block;
        return true;
    }

    private int index(BlockVector3 position) {
        BlockVector3 p = position.subtract(min);
        if (p.x() < 0 || p.y() < 0 || p.z() < 0 || p.x() >= size.x() || p.y() >= size.y() || p.z() >= size.z()) {
            return -1;
        }
        return (p.y() * size.x() + p.x()) * size.z() + p.z();
    }
}
