// Stand-in for the Paper API: org.bukkit.event.entity.EntityDamageByEntityEvent, an entity hurt by another one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageByEntityEvent extends EntityEvent implements Cancellable {

    private final Entity damager;
    private boolean cancelled;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
        super(damagee);
        this.damager = damager;
    }

    /** The entity that hit, e.g. a player or a projectile. */
    public Entity getDamager() {
        return damager;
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
