// Stand-in for the Paper API: org.bukkit.event.player.PlayerBucketEvent, a bucket emptied or filled.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {

    private final Block block;
    private boolean cancelled;

    protected PlayerBucketEvent(Player player, Block block) {
        super(player);
        this.block = block;
    }

    /** The block the liquid is put into or taken from. */
    public Block getBlock() {
        return block;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
