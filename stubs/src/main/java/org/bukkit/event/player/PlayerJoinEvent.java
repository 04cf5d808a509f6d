// Stand-in for the Paper API: org.bukkit.event.player.PlayerJoinEvent, fired when a player has joined.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    private Component joinMessage;

    public PlayerJoinEvent(Player player, Component joinMessage) {
        super(player);
        this.joinMessage = joinMessage;
    }

    /** The message broadcast for this join; null broadcasts nothing. */
    public Component joinMessage() {
        return joinMessage;
    }

    public void joinMessage(Component joinMessage) {
        this.joinMessage = joinMessage;
    }
}
