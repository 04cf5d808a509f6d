/*
 * Performs a read-only startup audit and reports problems only as log warnings; nothing is deleted
 * or changed. run first checks plot regions for overlaps with each other and with non-plot regions
 * of too high a priority. It then checks whether cities in the same world overlap. Last, it looks
 * for rows in three database tables whose world and plot id no longer match a WorldGuard plot.
 * Each check collects its findings into its own list and logs a count followed by one line per
 * problem.
 */
package com.github.torvavia.blockstead.plots;

import com.github.torvavia.blockstead.cities.City;
import com.github.torvavia.blockstead.cities.CityService;
import com.github.torvavia.blockstead.storage.DataException;
import com.github.torvavia.blockstead.storage.Database;
import com.github.torvavia.blockstead.util.WorldGuardUtils;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;

public final class ConsistencyCheck {

    private ConsistencyCheck() {
    }

    /** Consistency check – logs overlaps and DB entries for missing plots. */
    public static void run(Database database, PlotService plots, CityService cities,
                           int plotPriority, Logger log) {
        // Do plot regions overlap in WorldGuard?
        checkOverlaps(plots, plotPriority, log);
        // Do cities overlap within a world?
        checkCities(cities, log);

        // Are there orphan entries in the database?
        List<String> problems = new ArrayList<>();
        // Table names are fixed literals and are concatenated into the SQL, because JDBC cannot
        // bind table names as parameters.
        for (String table : List.of("plot_claims", "homes", "plot_roles")) {
            // The statement and result set are closed after each table; the connection obtained
            // from Database is not closed here.
            try (Statement statement = database.getConnection().createStatement();
                 ResultSet result = statement.executeQuery(
                         "SELECT DISTINCT world, plot_id FROM " + table)) {
                while (result.next()) {
                    World world = Bukkit.getWorld(result.getString(1));
                    String plotId = result.getString(2);
                    // Rows whose world is not loaded (getWorld returns null) are skipped rather
                    // than reported. Only entries in loaded worlds whose plot id has no plot are
                    // counted as problems.
                    if (world != null && plots.getPlot(world, plotId).isEmpty()) {
                        problems.add(table + ": " + plotId + " in " + world.getName());
                    }
                }
            } catch (SQLException e) {
                // A failure on any table ends the whole check before later tables and the summary
                // are handled. The overlap warnings above have already been logged by then.
                throw new DataException("Consistency check failed", e);
            }
        }
        if (problems.isEmpty()) {
            log.info("Consistency check: database matches the WorldGuard regions.");
            return;
        }
        log.warning("Consistency check: " + problems.size()
                + " entry/entries for plots that do not exist in WorldGuard (nothing was deleted):");
        problems.forEach(problem -> log.warning("  - " + problem));
    }

    /** Cities are allowed to touch, but not to overlap. */
    private static void checkCities(CityService cities, Logger log) {
        List<String> problems = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            List<City> inWorld = cities.getCities(world);
            for (City city : inWorld) {
                // Compares a city only with cities whose id sorts higher, so each pair is tested
                // once. For ids a and b, a's pass tests b and b's pass skips a. A city never tests
                // itself, because compareTo returns 0.
                List<ProtectedRegion> others = inWorld.stream()
                        .map(City::region)
                        .filter(other -> city.id().compareTo(other.getId()) < 0)
                        .toList();
                // Only the region comes back from the intersection, so a City is rebuilt from it
                // to get the display name.
                for (ProtectedRegion other : city.region().getIntersectingRegions(others)) {
                    problems.add("cities " + city.name() + " and "
                            + new City(world, other).name() + " in " + world.getName()
                            + " overlap – use /city redefine to separate them");
                }
            }
        }
        if (problems.isEmpty()) {
            return;
        }
        log.warning("Consistency check: " + problems.size()
                + " city overlap(s) (nothing was changed):");
        problems.forEach(problem -> log.warning("  - " + problem));
    }

    private static void checkOverlaps(PlotService plots, int plotPriority, Logger log) {
        List<String> problems = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            // Worlds without a region manager are skipped.
            RegionManager manager = WorldGuardUtils.getRegionManager(world);
            if (manager == null) {
                continue;
            }
            for (Plot plot : plots.getPlots(world)) {
                for (ProtectedRegion other : PlotOverlaps.overlappingPlots(plot.region(), manager)) {
                    // overlappingPlots finds the pair from both sides: plot_1 sees plot_2 and
                    // plot_2 sees plot_1. Only the pass where the id is smaller reports it.
                    if (plot.id().compareTo(other.getId()) < 0) { // report each pair once
                        problems.add(plot.id() + " and " + other.getId() + " in " + world.getName()
                                + " overlap – shrink or delete one of them");
                    }
                }
                // Applied to every plot, so one high-priority region that covers three plots
                // produces three problem lines.
                List<ProtectedRegion> conflicting = PlotOverlaps.conflictingRegions(
                        plot.region(), manager, plotPriority);
                if (!conflicting.isEmpty()) {
                    // With the priority flag set, each region is listed as id followed by its
                    // priority in parentheses.
                    problems.add(PlotOverlaps.describe(conflicting, true)
                            + " overlaps " + plot.id() + " in " + world.getName()
                            + " with a too high priority (plots: "
                            + plot.region().getPriority() + ")");
                }
            }
        }
        if (problems.isEmpty()) {
            log.info("Consistency check: no problematic plot overlaps.");
            return;
        }
        log.warning("Consistency check: " + problems.size()
                + " overlap problem(s) (nothing was changed):");
        problems.forEach(problem -> log.warning("  - " + problem));
    }
}
