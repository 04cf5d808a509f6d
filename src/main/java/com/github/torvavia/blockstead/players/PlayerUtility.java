/*
 * Keeps one BSPlayer per player UUID in a static map and creates it lazily, seeded with the region
 * ids at the player's current location. Removing a player drops the entry, so the next lookup
 * builds a fresh one from wherever the player stands then.
 */
package com.github.torvavia.blockstead.players;

import com.github.torvavia.blockstead.util.WorldGuardUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayerUtility {

    private static final Map<UUID, BSPlayer> playerClasses = new HashMap<>();

    public static BSPlayer initBSPlayer(Player player) {

        BSPlayer bsPlayer = new BSPlayer();
        bsPlayer.setLastKnownRegions(WorldGuardUtils.getRegionsAtLocation(player.getLocation()));
        // Replaces any entry already stored for this UUID.
        playerClasses.put(player.getUniqueId(), bsPlayer);

        return bsPlayer;
    }

    public static BSPlayer getBSPlayer(Player player) {

        BSPlayer bsPlayer = playerClasses.get(player.getUniqueId());

        if (bsPlayer == null) {
            return initBSPlayer(player);
        }
        return bsPlayer;
    }

    public static void removeBSPlayer(Player player) {
        playerClasses.remove(player.getUniqueId());
    }
}
