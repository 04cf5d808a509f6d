// Stand-in for the Paper API: org.bukkit.event.entity.EntityPlaceEvent, an entity placed from an item (armor stand, boat, ...).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class EntityPlaceEvent extends EntityEvent implements Cancellable {

    private final Player player;
    private boolean cancelled;

    public EntityPlaceEvent(Entity entity, Player player) {
        super(entity);
        this.player = player;
    }

    /** The player who placed the entity, or null. */
    public Player getPlayer() {
        return player;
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
