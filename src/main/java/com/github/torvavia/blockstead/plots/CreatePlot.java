/*
 * Turns a player's selection into a new WorldGuard plot region. It validates the selection and
 * heights, picks the lowest free plot_N id, and rejects the plot if it would overlap an existing
 * plot. It then applies the configured flags and priority and adds the region. After that it tells
 * the player about conflicting priorities, missing city coverage and the cities involved, saves a
 * snapshot and logs the creation. It returns true only when the region was added.
 */
package com.github.torvavia.blockstead.plots;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.cities.City;
import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.util.Selections;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class CreatePlot {

    public static final String PLOT_PREFIX = "plot_";

    public static boolean createPlot(Player player, Selections.Heights heights) {

        Selections.Shape shape = Selections.read(player);
        // Either failure returns false before any region is touched.
        if (shape == null || !shape.checkHeights(player, heights)) {
            return false;
        }
        World selectionWorld = shape.weWorld();
        RegionManager regionManager = WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(selectionWorld);
        if (regionManager == null) {
            Messages.send(player, "plot.no-regions");
            return false;
        }

        // The id is only looked up here, not reserved; it becomes taken when addRegion runs.
        String plotId = nextFreePlotId(regionManager);
        ProtectedRegion plot = shape.toRegion(plotId, heights);

        // Never allow plots to overlap.
        List<ProtectedRegion> overlapping = PlotOverlaps.overlappingPlots(plot, regionManager);
        if (!overlapping.isEmpty()) {
            Messages.send(player, "create.overlap",
                    Messages.arg("plots", PlotOverlaps.describe(overlapping, false)));
            return false;
        }

        PluginConfig config = Blockstead.getPluginConfig();
        // Passes a new copy of the configured default flags, so the config's own map is not given
        // to the region.
        plot.setFlags(new HashMap<>(config.getDefaultPlotFlags()));
        plot.setPriority(config.getPlotPriority());
        // From here on the plot exists; the warnings below do not undo it.
        regionManager.addRegion(plot);

        Messages.send(player, "create.done", Messages.arg("id", plotId));

        // Other regions (city regions, spawn, ...) with the same or a higher
        // priority would overlay the plot entirely – warn about it.
        List<ProtectedRegion> conflicting = PlotOverlaps.conflictingRegions(
                plot, regionManager, config.getPlotPriority());
        if (!conflicting.isEmpty()) {
            Messages.send(player, "create.priority-warning",
                    Messages.arg("regions", PlotOverlaps.describe(conflicting, true)),
                    Messages.arg("priority", config.getPlotPriority()));
        }

        Plot created = new Plot(shape.world(), plot);
        List<City> cities = Blockstead.getCities().citiesTouching(created);

        // Warn when a height-limited plot lies outside every city.
        if (heights.limited() && cities.isEmpty()) {
            Messages.send(player, "create.height-unprotected",
                    Messages.arg("bottom", plot.getMinimumPoint().y()),
                    Messages.arg("top", plot.getMaximumPoint().y()));
        }
        // With one city, that city is named. With several, all of them are listed, together with
        // the one cityOf picks, or "?" if it picks none.
        if (cities.size() == 1) {
            Messages.send(player, "create.in-city", Messages.arg("city", cities.getFirst().name()));
        } else if (cities.size() > 1) {
            Messages.send(player, "create.several-cities",
                    Messages.arg("cities", cities.stream().map(City::name)
                            .collect(Collectors.joining(", "))),
                    Messages.arg("city", Blockstead.getCities().cityOf(created)
                            .map(City::name).orElse("?")));
        }

        // The snapshot is taken only after the region was added and every message has been sent.
        Blockstead.getPlotService().saveSnapshot(player, created);
        Blockstead.getInstance().getLogger().info("Plot " + plotId + " in world "
                + selectionWorld.getName() + " created by " + player.getName());
        return true;
    }

    private static String nextFreePlotId(RegionManager regionManager) {
        int number = 0;
        // Counts up from plot_0 and returns the first unused number, so gaps left by deleted plots
        // are reused. With plot_0 and plot_2 present, the result is plot_1.
        while (regionManager.hasRegion(PLOT_PREFIX + number)) {
            number++;
        }
        return PLOT_PREFIX + number;
    }
}
