// Stand-in for the Paper API: org.bukkit.entity.Vehicle, an entity that can be ridden (minecart, boat).
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
