// Stand-in for the Paper API: org.bukkit.entity.ArmorStand, an armor stand.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
}
