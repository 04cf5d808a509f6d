// Stand-in for the Paper API: org.bukkit.event.hanging.HangingPlaceEvent, a hanging entity (item frame, ...) placed.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class HangingPlaceEvent extends HangingEvent implements Cancellable {

    private final Player player;
    private boolean cancelled;

    public HangingPlaceEvent(Hanging hanging, Player player) {
        super(hanging);
        this.player = player;
    }

    /** The player who placed it, or null. */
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
