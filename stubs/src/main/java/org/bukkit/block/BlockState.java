// Stand-in for the Bukkit API: org.bukkit.block.BlockState, the state of a block taken when asked for.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {

    private final Block block;
    private final Material type;

    public BlockState(Block block, Material type) {
        this.block = block;
        this.type = type;
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }
}
