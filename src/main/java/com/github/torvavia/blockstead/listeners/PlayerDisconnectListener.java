/*
 * On quit, drops the player's session state through PlayerUtility, replaces the server's default
 * quit line and broadcasts the localized "quit" message with the player's name.
 */
package com.github.torvavia.blockstead.listeners;

import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.players.PlayerUtility;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Removes per-player session state and shows a custom
 * disconnect message to all players.
 */
public class PlayerDisconnectListener implements Listener {

    @EventHandler
    public void onPlayerDisconnect(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerUtility.removeBSPlayer(player);
        // Null removes the default quit message, so only the broadcast below is shown.
        event.quitMessage(null);
        Messages.broadcast("quit", Messages.arg("name", player.getName()));
    }

}
