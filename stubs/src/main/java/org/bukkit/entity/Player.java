// Stand-in for the Paper API: org.bukkit.entity.Player, a player online on the stand-in server.
package org.bukkit.entity;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, OfflinePlayer, CommandSender {

    /** The client's locale, e.g. de_DE. */
    Locale locale();

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    /** Moves the player there; completes with whether it happened. */
    CompletableFuture<Boolean> teleportAsync(Location location);

    /** Sets the name shown in the tab list (null: the player's name). */
    void playerListName(Component name);
}
