// Stand-in for the Paper API: org.bukkit.entity.ChestBoat, a boat with a chest.
package org.bukkit.entity;

public interface ChestBoat extends Boat {
}
