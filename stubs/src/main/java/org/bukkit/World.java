// Stand-in for the Bukkit API: org.bukkit.World, a world of blocks.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.generator.WorldInfo;

public interface World extends WorldInfo {

    /** The dimension key, e.g. minecraft:overworld. */
    NamespacedKey getKey();

    Block getBlockAt(int x, int y, int z);

    /** The y of the highest block in the column that is not air. */
    int getHighestBlockYAt(int x, int z);

    Location getSpawnLocation();
}
