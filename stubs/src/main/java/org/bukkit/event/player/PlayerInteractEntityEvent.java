// Stand-in for the Paper API: org.bukkit.event.player.PlayerInteractEntityEvent, a right click on an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * No hand is recorded; Bukkit's getHand tells which hand clicked.
 */
public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {

    protected final Entity clickedEntity;
    private boolean cancelled;

    public PlayerInteractEntityEvent(Player player, Entity clickedEntity) {
        super(player);
        this.clickedEntity = clickedEntity;
    }

    public Entity getRightClicked() {
        return clickedEntity;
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
