package com.github.torvavia.blockstead.util;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Player names for display and player lookups by name for the commands. */
public final class PlayerLookup {

    private PlayerLookup() {
    }

    /** The player's name, or the UUID as text when the server knows no name for it. */
    public static String nameOf(UUID uuid) {
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            return online.getName();
        }
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name != null ? name : uuid.toString();
    }

    /**
     * An online player of exactly that name (ignoring case), else a player the server has seen
     * under it, else null. Never creates a profile for a name nobody has used.
     */
    public static OfflinePlayer findByName(String name) {
        Player online = Bukkit.getPlayerExact(name);
        return online != null ? online : Bukkit.getOfflinePlayerIfCached(name);
    }

    /** Suggests the names of online players that start with the typed text, ignoring case. */
    public static CompletableFuture<Suggestions> suggestOnlineNames(CommandContext<CommandSourceStack> context,
                                                                    SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(remaining)) {
                builder.suggest(player.getName());
            }
        }
        return builder.buildFuture();
    }
}
