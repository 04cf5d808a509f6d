// Stand-in for WorldEdit: com.sk89q.worldedit.world.World, WorldEdit's view of a stand-in Bukkit world.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class World implements Extent {

    private final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }

    /** The Bukkit world behind this one (BukkitAdapter.adapt). */
    public org.bukkit.World getBukkitWorld() {
        return world;
    }

    public String getName() {
        return world.getName();
    }

    public int getMinY() {
        return world.getMinHeight();
    }

    /** Inclusive, unlike Bukkit's getMaxHeight. */
    public int getMaxY() {
        return world.getMaxHeight() - 1;
    }

    @Override
    public Material getBlock(BlockVector3 position) {
        // Gives only the Material, so block properties such as facing are lost, whereas
        // WorldEdit's getBlock returns a BlockState that keeps them.
        return world.getBlockAt(position.x(), position.y(), position.z()).getType();
    }

    @Override
    public boolean setBlock(BlockVector3 position, Material block) {
        if (position.y() < getMinY() || position.y() > getMaxY()) {
            return false;
        }
        Block target = world.getBlockAt(position.x(), position.y(), position.z());
        if (target.getType() != block) {
            target.setType(block);
        }
        return true;
    }
}
