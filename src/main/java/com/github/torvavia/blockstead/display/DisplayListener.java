/*
 * Connects Bukkit and Paper player events to DisplayService: chat lines are drawn with the
 * configured format, a joining player gets a tab name and team, and a leaving player's team is
 * removed.
 */
package com.github.torvavia.blockstead.display;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Chat rendering, joins and quits for LuckPerms prefixes and weight sorting.
 */
public class DisplayListener implements Listener {

    private final DisplayService display;

    public DisplayListener(DisplayService display) {
        this.display = display;
    }

    /** Renders every chat line with the configured chat format. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        // The renderer ignores the viewer, so every recipient sees the same line; cancelled
        // messages never get here.
        event.renderer((source, sourceDisplayName, message, viewer) ->
                display.chatLine(source, message));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        display.apply(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only teams whose names begin with the plugin's team prefix are unregistered, so other
        // plugins' teams stay in place.
        display.removeTeam(event.getPlayer());
    }
}
