package com.github.torvavia.blockstead.plots;

import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.GlobalProtectedRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Plot overlaps in WorldGuard: overlapping plots and other regions whose
 * priority is the same as or higher than the plot priority.
 */
public final class PlotOverlaps {

    private PlotOverlaps() {
    }

    /** All other plots whose area intersects the region. */
    public static List<ProtectedRegion> overlappingPlots(ProtectedRegion region,
                                                         RegionManager manager) {
        List<ProtectedRegion> result = new ArrayList<>();
        for (ProtectedRegion other : intersecting(region, manager)) {
            // Plots are recognized purely by the id prefix shared with CreatePlot.
            if (other.getId().startsWith(CreatePlot.PLOT_PREFIX)) {
                result.add(other);
            }
        }
        return result;
    }

    /**
     * Foreign regions (no plots) with at least the plot priority whose area
     * intersects the region.
     */
    public static List<ProtectedRegion> conflictingRegions(ProtectedRegion region,
                                                           RegionManager manager,
                                                           int plotPriority) {
        List<ProtectedRegion> result = new ArrayList<>();
        for (ProtectedRegion other : intersecting(region, manager)) {
            // Same or higher priority counts: with plot priority 10, a region at 10 conflicts and
            // one at 9 does not. Regions with the plot prefix are excluded at any priority.
            if (!other.getId().startsWith(CreatePlot.PLOT_PREFIX)
                    && other.getPriority() >= plotPriority) {
                result.add(other);
            }
        }
        return result;
    }

    private static List<ProtectedRegion> intersecting(ProtectedRegion region,
                                                      RegionManager manager) {
        List<ProtectedRegion> candidates = new ArrayList<>();
        for (ProtectedRegion other : manager.getRegions().values()) {
            // The global region is dropped because it covers no area of its own. The region's own
            // id is dropped so an added plot is not reported against itself.
            if (!(other instanceof GlobalProtectedRegion)
                    && !other.getId().equals(region.getId())) {
                candidates.add(other);
            }
        }
        return region.getIntersectingRegions(candidates);
    }

    /** Human-readable list, e.g. {@code plot_1, plot_2}. */
    public static String describe(List<ProtectedRegion> regions, boolean withPriority) {
        List<String> parts = new ArrayList<>();
        for (ProtectedRegion region : regions) {
            // With withPriority, each entry carries its priority, for example "city (20), other
            // (15)".
            parts.add(withPriority
                    ? region.getId() + " (" + region.getPriority() + ")"
                    : region.getId());
        }
        return String.join(", ", parts);
    }
}
