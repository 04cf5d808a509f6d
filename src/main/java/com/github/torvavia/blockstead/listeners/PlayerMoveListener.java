package com.github.torvavia.blockstead.listeners;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.cities.City;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.players.BSPlayer;
import com.github.torvavia.blockstead.players.PlayerUtility;
import com.github.torvavia.blockstead.plots.CreatePlot;
import com.github.torvavia.blockstead.util.BlocksteadFlags;
import com.github.torvavia.blockstead.util.TextFormat;
import com.github.torvavia.blockstead.util.WorldGuardUtils;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Reports WorldGuard region transitions to the player and shows city
 * enter/leave texts for cities.
 */
public class PlayerMoveListener implements Listener {

    private static final TextColor REGION_NAME_COLOR = TextColor.color(0xFF7A58);

    /**
     * Checks if the player is entering a new region when moving between blocks.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only runs when the player crosses into another block, so head turns and movement within
        // one block never trigger region lookups.
        if (event.hasChangedBlock()) {
            Player player = event.getPlayer();
            updateRegionIntersection(player, event.getTo());
        }
    }

    /**
     * Tells the player about the regions they're going in or leaving.
     * Region text for areas, custom enter/leave texts for cities.
     *
     * @param player The player entering or leaving one or more regions
     * @param to Where the player moves; the player's own location is still the old one
     */
    private void updateRegionIntersection(Player player, Location to) {
        RegionManager regionManager = WorldGuardUtils.getRegionManager(player.getWorld());
        if (regionManager == null) {
            return;
        }
        Set<String> currentRegions = WorldGuardUtils.getRegionsAtLocation(to);
        BSPlayer bsPlayer = PlayerUtility.getBSPlayer(player);
        Set<String> lastKnownRegions = bsPlayer.getLastKnownRegions();
        for (String id : currentRegions) {
            // Was not in this region before
            if (!lastKnownRegions.contains(id)) {
                ProtectedRegion region = regionManager.getRegion(id);
                // A current region id can fail to resolve, so the null check comes first; only
                // resolved regions with the city prefix get city texts.
                if (region != null && id.startsWith(City.PREFIX)) {
                    sendCityText(player, new City(player.getWorld(), region), BlocksteadFlags.GREETING, "city.enter");
                    continue;
                }
                // Show the configured regionname flag text,
                // unless it still holds the legacy German default.
                String regionName = region != null && Blockstead.REGIONNAME != null ? region.getFlag(Blockstead.REGIONNAME) : null;
                if (regionName != null && !isLegacyDefault(regionName, id)) {
                    player.sendMessage(Component.text(regionName, REGION_NAME_COLOR));
                } else {
                    Messages.send(player, isPlot(id) ? "region.enter-plot" : "region.enter-region", Messages.arg("id", id));
                }
            }
        }
        // Iterates the previous set, so this must run before it is replaced at the end of the
        // method.
        for (String id : lastKnownRegions) {
            if (!currentRegions.contains(id)) {
                if (id.startsWith(City.PREFIX)) {
                    ProtectedRegion region = regionManager.getRegion(id);
                    if (region != null) {
                        sendCityText(player, new City(player.getWorld(), region), BlocksteadFlags.FAREWELL, "city.leave");
                    }
                    // Skips the generic leave text even when the city region no longer resolves,
                    // so a removed city is left silently.
                    continue;
                }
                Messages.send(player, isPlot(id) ? "region.leave-plot" : "region.leave-region", Messages.arg("id", id));
            }
        }
        // Stored only after both loops, since each loop compares the new set against the previous
        // one.
        bsPlayer.setLastKnownRegions(currentRegions);
    }

    /**
     * Shows a city's region text (read from the greeting or farewell
     * flag, formatted with the city name) to the player, or the default
     * text when the flag is not set.
     */
    private static void sendCityText(Player player, City city, StringFlag flag, String defaultKey) {
        // A null flag gives no text of its own and falls back to the default message.
        String text = flag == null ? null : city.region().getFlag(flag);
        if (text == null) {
            Messages.send(player, defaultKey, Messages.arg("city", city.name()));
        } else if (!text.isEmpty()) {
            player.sendMessage(TextFormat.format(text, Messages.arg("city", city.name())));
        }
        // An empty flag explicitly disables the text for this city.
    }

    private static boolean isPlot(String id) {
        return id.startsWith(CreatePlot.PLOT_PREFIX);
    }

    /**
     * Whether a regionname flag still holds the legacy German default text, so such
     * regions fall back to the translated default instead of showing the stale flag.
     */
    private static boolean isLegacyDefault(String name, String id) {
        return name.equals("Du betrittst das Grundstück " + id);
    }
}
