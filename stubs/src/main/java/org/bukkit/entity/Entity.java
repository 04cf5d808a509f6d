// Stand-in for the Bukkit API: org.bukkit.entity.Entity, something in a world with a position and a UUID.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {

    /** A copy of the entity's position. */
    Location getLocation();

    World getWorld();

    UUID getUniqueId();
}
