// Stand-in for the Paper API: org.bukkit.event.player.PlayerInteractAtEntityEvent, a right click at a point of an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

    public PlayerInteractAtEntityEvent(Player player, Entity clickedEntity) {
        super(player, clickedEntity);
    }
}
