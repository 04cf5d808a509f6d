package com.github.torvavia.blockstead.util;

import com.github.torvavia.blockstead.lang.Messages;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Polygonal2DRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedPolygonalRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Reading WorldEdit selections and turning them into WorldGuard regions. */
public final class Selections {

    /**
     * Cuboid or polygon from the WorldEdit selection – as the exact shape, not
     * a bounding box. Carries the WorldEdit world so new regions get the height
     * range of that world.
     */
    public record Shape(com.sk89q.worldedit.world.World weWorld, Region selection) {

        public World world() {
            return BukkitAdapter.adapt(weWorld);
        }

        /**
         * The selection as a WorldGuard region. Without an explicit height range
         * the span stays at the full world height – that is exactly what
         * {@link Heights#NONE} gives.
         */
        public ProtectedRegion toRegion(String id, Heights heights) {
            // The recursive call passes explicit bounds with fromSelection false, so it recurses
            // at most once.
            if (heights.fromSelection()) {
                return toRegion(
                        id,
                        new Heights(
                                selection.getMinimumPoint().y(), selection.getMaximumPoint().y(), false));
            }
            // Null bounds fall back to the WorldEdit world's limits, the same defaults that
            // checkHeights validates.
            int minY = heights.bottom() != null ? heights.bottom() : weWorld.getMinY();
            int maxY = heights.top() != null ? heights.top() : weWorld.getMaxY();
            // A polygon keeps its exact points; only its vertical range is set.
            if (selection instanceof Polygonal2DRegion polygon) {
                return new ProtectedPolygonalRegion(id, polygon.getPoints(), minY, maxY);
            }
            // A cuboid keeps its x and z corners, and only y is replaced.
            BlockVector3 min = selection.getMinimumPoint().withY(minY);
            BlockVector3 max = selection.getMaximumPoint().withY(maxY);
            return new ProtectedCuboidRegion(id, min, max);
        }

        /**
         * Whether the height range of a new region lies within the world.
         * {@code false} with an error message to the sender.
         */
        public boolean checkHeights(CommandSender sender, Heights heights) {
            if (heights.fromSelection()) {
                return true; // the range cannot lie outside the world
            }
            int worldMin = weWorld.getMinY();
            int worldMax = weWorld.getMaxY();
            int bottom = heights.bottom() != null ? heights.bottom() : worldMin;
            int top = heights.top() != null ? heights.top() : worldMax;
            // Both bounds are inclusive. Example: with a world of -64..319, bottom 0 and top 400
            // fail.
            if (bottom >= worldMin && top <= worldMax && bottom <= top) {
                return true;
            }
            Messages.send(
                    sender,
                    "create.height-invalid",
                    Messages.arg("bottom", bottom),
                    Messages.arg("top", top),
                    Messages.arg("min", worldMin),
                    Messages.arg("max", worldMax));
            return false;
        }
    }

    /**
     * Explicit height range for a new region. Missing bounds fall back to the
     * world's limits; {@code fromSelection} takes the selection's own height range.
     */
    public record Heights(Integer bottom, Integer top, boolean fromSelection) {

        /** Region keeps the full world height. */
        public static final Heights NONE = new Heights(null, null, false);

        /** Whether the span may differ from the world's full height (explicit or from the selection). */
        public boolean limited() {
            // This is true even when the explicit values equal the world's limits.
            return fromSelection || bottom != null || top != null;
        }
    }

    /** Whether a region does not span the world's full height. */
    public static boolean isHeightLimited(ProtectedRegion region, World world) {
        // getMaxHeight is exclusive while a region's maximum is inclusive. Example: with max
        // height 320, a region topping out at 319 spans the full height.
        return region.getMinimumPoint().y() > world.getMinHeight()
                || region.getMaximumPoint().y() < world.getMaxHeight() - 1;
    }

    private Selections() {
    }

    /** Reads the player's WorldEdit selection; messages the reason why if none exists. */
    public static Shape read(Player player) {
        LocalSession session = WorldEdit.getInstance()
                .getSessionManager()
                .get(BukkitAdapter.adapt(player));
        com.sk89q.worldedit.world.World world = session.getSelectionWorld();
        Region selection;
        try {
            // A missing selection world is treated like an incomplete selection, so the player
            // gets the same message.
            if (world == null) {
                throw new IncompleteRegionException();
            }
            selection = session.getSelection(world);
        } catch (IncompleteRegionException e) {
            Messages.send(player, "create.no-selection");
            // Callers must check for null; the player has already been told why.
            return null;
        }
        // Only cuboid and polygon selections can be turned into WorldGuard regions by toRegion, so
        // other shapes are refused.
        if (!(selection instanceof Polygonal2DRegion) && !(selection instanceof CuboidRegion)) {
            Messages.send(player, "create.wrong-shape");
            return null;
        }
        return new Shape(world, selection);
    }
}
