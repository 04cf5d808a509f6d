// Stand-in for the Bukkit API: org.bukkit.OfflinePlayer, a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    /** The player's name, or null when the server has never seen the player. */
    String getName();

    /** Whether the player had joined before (false during the first join). */
    boolean hasPlayedBefore();

    /** The online player, or null. */
    Player getPlayer();
}
