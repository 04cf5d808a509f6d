// Stand-in for the Paper API: org.bukkit.event.hanging.HangingBreakByEntityEvent, a hanging entity broken by an entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;

/**
 * Extends HangingEvent directly; Bukkit's extends HangingBreakEvent, which carries a removal
 * cause.
 */
public class HangingBreakByEntityEvent extends HangingEvent implements Cancellable {

    private final Entity remover;
    private boolean cancelled;

    public HangingBreakByEntityEvent(Hanging hanging, Entity remover) {
        super(hanging);
        this.remover = remover;
    }

    public Entity getRemover() {
        return remover;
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
