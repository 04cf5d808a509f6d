// Stand-in for the Paper API: org.bukkit.entity.Projectile, a shot entity (arrow, snowball, ...).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {

    /** Who shot it (a player, a dispenser, ...), or null. */
    ProjectileSource getShooter();
}
