// Stand-in for the Paper API: org.bukkit.event.player.PlayerTakeLecternBookEvent, a book taken from a lectern.
package org.bukkit.event.player;

import org.bukkit.block.Lectern;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Lacks Bukkit's getBook, which returns the book taken from the lectern.
 */
public class PlayerTakeLecternBookEvent extends PlayerEvent implements Cancellable {

    private final Lectern lectern;
    private boolean cancelled;

    public PlayerTakeLecternBookEvent(Player player, Lectern lectern) {
        super(player);
        this.lectern = lectern;
    }

    public Lectern getLectern() {
        return lectern;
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
