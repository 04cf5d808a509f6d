// Stand-in for WorldEdit: com.sk89q.worldedit.EditSession, queued block changes to a world, written when closed.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class EditSession implements Extent, AutoCloseable {

    private final World world;
    private final Map<BlockVector3, Material> queued = new LinkedHashMap<>();

    EditSession(World world) {
        this.world = world;
    }

    /**
     * Blocks are Bukkit Materials in this stub, whereas WorldEdit reads and writes its own block
     * states.
     */
    @Override
    public Material getBlock(BlockVector3 position) {
        Material block = queued.get(position);
        return block != null ? block : world.getBlock(position);
    }

    @Override
    public boolean setBlock(BlockVector3 position, Material block) {
        if (position.y() < world.getMinY() || position.y() > world.getMaxY()) {
            return false;
        }
        queued.put(position, block);
        return true;
    }

    /** Writes the queued changes to the world. */
    @Override
    public void close() {
        for (Map.Entry<BlockVector3, Material> change : queued.entrySet()) {
            world.setBlock(change.getKey(), change.getValue());
        }
        queued.clear();
    }
}
