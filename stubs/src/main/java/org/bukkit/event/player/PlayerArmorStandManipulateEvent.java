// Stand-in for the Paper API: org.bukkit.event.player.PlayerArmorStandManipulateEvent, items swapped with an armor stand.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand armorStand) {
        super(player, armorStand);
    }

    @Override
    public ArmorStand getRightClicked() {
        return (ArmorStand) clickedEntity;
    }
}
