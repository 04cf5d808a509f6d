// Stand-in for WorldEdit: com.sk89q.worldedit.extent.Extent, something that holds blocks (blocks as Bukkit materials here).
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Material;

public interface Extent {

    Material getBlock(BlockVector3 position);

    /** Whether the block was set; false where this extent holds no block. */
    boolean setBlock(BlockVector3 position, Material block) throws WorldEditException;
}
