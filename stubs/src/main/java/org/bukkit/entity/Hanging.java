// Stand-in for the Paper API: org.bukkit.entity.Hanging, an entity hanging on a block face (item frame, painting).
package org.bukkit.entity;

public interface Hanging extends Entity {
}
