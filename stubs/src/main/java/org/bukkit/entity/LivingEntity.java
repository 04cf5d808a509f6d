// Stand-in for the Paper API: org.bukkit.entity.LivingEntity, a mob, animal or player.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
