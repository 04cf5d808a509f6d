// Stand-in for the Paper API: org.bukkit.event.player.PlayerQuitEvent, fired when a player leaves.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    private Component quitMessage;

    public PlayerQuitEvent(Player player, Component quitMessage) {
        super(player);
        this.quitMessage = quitMessage;
    }

    /** The message broadcast for this quit; null broadcasts nothing. */
    public Component quitMessage() {
        return quitMessage;
    }

    public void quitMessage(Component quitMessage) {
        this.quitMessage = quitMessage;
    }
}
