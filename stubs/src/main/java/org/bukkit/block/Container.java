// Stand-in for the Bukkit API: org.bukkit.block.Container, the state of a block that holds an inventory (chest, barrel, furnace, ...).
package org.bukkit.block;

import org.bukkit.Material;

public class Container extends BlockState {

    public Container(Block block, Material type) {
        super(block, type);
    }
}
