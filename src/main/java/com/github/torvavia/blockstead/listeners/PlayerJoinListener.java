package com.github.torvavia.blockstead.listeners;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.players.PlayerUtility;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Initializes the player session, shows the configured join info, and
 * distinguishes new players from returning ones in the join broadcast.
 */
public class PlayerJoinListener implements Listener {

    /**
     * Initializes the player session, shows the configured join info, and
     * announces new players a bit differently than returning ones.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerUtility.initBSPlayer(player);
        Blockstead.getPluginConfig().getJoinInfo().forEach(player::sendMessage);
        // A null join message suppresses the server's default text; the broadcasts below replace
        // it.
        event.joinMessage(null);
        // This is false on a player's first join, which picks the new-player broadcast and the
        // extra hint sent only to that player.
        if (player.hasPlayedBefore()) {
            Messages.broadcast("join.welcome-back", Messages.arg("name", player.getName()));
        } else {
            Messages.broadcast("join.new", Messages.arg("name", player.getName()));
            Messages.send(player, "join.new-hint");
        }
    }
}
