package com.github.torvavia.blockstead.util;

import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.regions.ProtectedPolygonalRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/** Finding a safe landing spot inside a region. */
public final class Landing {

    /** Materials that must not count as ground or free space (lava, fire, magma, cactus, ...). */
    private static final Set<Material> UNSAFE_GROUND = Set.of(
            Material.LAVA,
            Material.FIRE,
            Material.SOUL_FIRE,
            Material.MAGMA_BLOCK,
            Material.CACTUS,
            Material.CAMPFIRE,
            Material.SOUL_CAMPFIRE,
            Material.SWEET_BERRY_BUSH,
            Material.WITHER_ROSE,
            Material.POWDER_SNOW,
            Material.POINTED_DRIPSTONE);

    /** Upper bound for the spiral search: beyond this many columns inside the region, the search gives up. */
    private static final int MAX_LANDING_COLUMNS = 4096;

    private Landing() {
    }

    /**
     * Finds a suitable standing spot inside the region, searching ring by ring
     * outward from the heuristic landing center. Accepted spots must satisfy
     * {@code accept} on top of the safety check. Columns outside the region are
     * skipped. Empty if no spot was found.
     */
    public static Optional<Location> find(World world, ProtectedRegion region, Predicate<Location> accept) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        int[] center = landingCenter(region);
        int centerX = center[0];
        int centerZ = center[1];
        // The center may lie anywhere in the bbox – reach its farthest edge, plus one ring
        int radius = Math.max(Math.max(centerX - min.x(), max.x() - centerX),
                Math.max(centerZ - min.z(), max.z() - centerZ)) + 1;

        // Example: x from 0 to 10 with centerX 3 gives radius max(3, 7) + 1 = 8. Only columns
        // inside the region count toward the cap.
        int checked = 0;
        for (int r = 0; r <= radius; r++) {
            for (int[] column : ring(centerX, centerZ, r)) {
                // Testing at the region's floor is enough, since only the column position matters
                // here.
                if (!region.contains(column[0], min.y(), column[1])) {
                    continue;
                }
                // The cap bounds the work per call: at most 4096 columns, each scanned downward
                // block by block.
                if (++checked > MAX_LANDING_COLUMNS) {
                    return Optional.empty();
                }
                Location spot = standingSpot(world, column[0], column[1], min.y(), max.y());
                if (spot != null && accept.test(spot)) {
                    return Optional.of(spot);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * A standing spot on a column (center of the block above the ground) – safe
     * ground below and two free blocks for feet and head; null if there is none
     * here. Only heights around the region's vertical range are searched.
     */
    private static Location standingSpot(World world, int x, int z, int minY, int maxY) {
        // Ground is at most maxY - 1, so the feet block stays at or below the region's top.
        // getHighestBlockYAt skips empty air above the terrain.
        int top = Math.min(maxY - 1, world.getHighestBlockYAt(x, z));
        // Ground may lie one block below the region floor, so that the feet stand on the floor
        // itself. It is clamped to the world minimum.
        int bottom = Math.max(minY - 1, world.getMinHeight());
        for (int y = top; y >= bottom; y--) {
            Block ground = world.getBlockAt(x, y, z);
            // Ground is a solid block or a liquid; an unsafe one rules out the column
            if (!ground.isPassable() || ground.isLiquid()) {
                // The first unsafe solid or liquid met while scanning down ends the column, even
                // if safe ground lies beneath it.
                if (UNSAFE_GROUND.contains(ground.getType())) {
                    return null;
                }
                Block feet = ground.getRelative(0, 1, 0);
                Block head = ground.getRelative(0, 2, 0);
                // y + 2 below getMaxHeight keeps the head block inside the world's build height.
                if (y + 2 < world.getMaxHeight() && isFree(feet) && isFree(head)) {
                    // +0.5 centers the spot on the block, and +1 puts the feet on top of the
                    // ground.
                    return ground.getLocation().add(0.5, 1, 0.5);
                }
            }
        }
        return null;
    }

    private static boolean isFree(Block block) {
        // Liquids count as occupied: water may serve as ground, but never as the feet or head
        // space.
        return block.isPassable() && !block.isLiquid() && !UNSAFE_GROUND.contains(block.getType());
    }

    /**
     * Search center for the spiral – the bbox center can lie in the void of a
     * U or ring shape. Hence for polygons: among the sampled inner points with
     * the most clearance from the edges, the one nearest the polygon's centroid.
     * Cuboids take the bbox center directly.
     */
    private static int[] landingCenter(ProtectedRegion region) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        // Integer division truncates toward zero, e.g. (-5 + 0) / 2 = -2.
        int[] boxCenter = {(min.x() + max.x()) / 2, (min.z() + max.z()) / 2};
        if (!(region instanceof ProtectedPolygonalRegion polygon)) {
            return boxCenter;
        }

        // Corner points of the polygon, measured from tile centers (+0.5)
        List<BlockVector2> points = polygon.getPoints();
        double[] centroid = centroid(points, boxCenter);
        // Coarse grid over the bbox; at most ~33 probe columns per axis
        int stepX = Math.max(1, (max.x() - min.x()) / 32);
        int stepZ = Math.max(1, (max.z() - min.z()) / 32);
        List<double[]> candidates = new ArrayList<>(); // {x, z, distance to edges}
        double maxDistance = 0;
        for (int x = min.x(); x <= max.x(); x += stepX) {
            for (int z = min.z(); z <= max.z(); z += stepZ) {
                if (!region.contains(x, min.y(), z)) {
                    continue; // concave notch or outside the polygon
                }
                // Probing the tile center matches the +0.5 offset of the corner points.
                double distance = distanceToEdges(points, x + 0.5, z + 0.5);
                candidates.add(new double[]{x, z, distance});
                maxDistance = Math.max(maxDistance, distance);
            }
        }

        // Among the most-clearance spots take the one nearest the centroid –
        // so the center stays central and does not drift deep into a far wing
        int[] best = boxCenter;
        // If no grid point landed inside the polygon, the box center is returned unchanged.
        double bestToCentroid = Double.MAX_VALUE;
        for (double[] candidate : candidates) {
            // Points with at least 75% of the best clearance qualify, so a slightly less deep
            // point nearer the centroid can win.
            if (candidate[2] < maxDistance * 0.75) {
                continue;
            }
            double toCentroid =
                    Math.hypot(candidate[0] + 0.5 - centroid[0], candidate[1] + 0.5 - centroid[1]);
            if (toCentroid < bestToCentroid) {
                bestToCentroid = toCentroid;
                // Candidate coordinates are whole block values stored as doubles, so the cast is
                // exact.
                best = new int[]{(int) candidate[0], (int) candidate[1]};
            }
        }
        return best;
    }

    /**
     * Centroid of the polygon (shoelace formula). The abs(area) check prevents
     * NaN on a degenerate polygon; the fallback is the bbox center.
     */
    private static double[] centroid(List<BlockVector2> points, int[] fallback) {
        double area = 0;
        double sumX = 0;
        double sumZ = 0;
        for (int i = 0; i < points.size(); i++) {
            BlockVector2 a = points.get(i);
            // The modulo pairs the last vertex with the first, which closes the polygon.
            BlockVector2 b = points.get((i + 1) % points.size());
            double ax = a.x() + 0.5;
            double az = a.z() + 0.5;
            double bx = b.x() + 0.5;
            double bz = b.z() + 0.5;
            double cross = ax * bz - bx * az; // twice the triangle area against the origin
            area += cross;
            sumX += (ax + bx) * cross;
            sumZ += (az + bz) * cross;
        }
        // A polygon with fewer than three points, or with collinear points, has zero area.
        if (Math.abs(area) < 1e-9) {
            return new double[]{fallback[0] + 0.5, fallback[1] + 0.5};
        }
        // area holds twice the signed area, so 6A becomes 3 * area. The sign cancels out, so
        // vertex order does not matter.
        return new double[]{sumX / (3 * area), sumZ / (3 * area)};
    }

    /** Distance from a point to the nearest side of the polygon. */
    private static double distanceToEdges(List<BlockVector2> points, double px, double pz) {
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            BlockVector2 a = points.get(i);
            BlockVector2 b = points.get((i + 1) % points.size());
            double ax = a.x() + 0.5;
            double az = a.z() + 0.5;
            double dx = b.x() - a.x();
            double dz = b.z() - a.z();
            double lengthSquared = dx * dx + dz * dz;
            // Clamping t to [0, 1] measures against the segment, not the infinite line. A
            // zero-length edge from a repeated vertex uses its endpoint.
            double t =
                    lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (pz - az) * dz) / lengthSquared));
            nearest = Math.min(nearest, Math.hypot(px - (ax + t * dx), pz - (az + t * dz)));
        }
        return nearest;
    }

    /** Cells on a square ring around the center. */
    private static List<int[]> ring(int centerX, int centerZ, int r) {
        List<int[]> columns = new ArrayList<>();
        // Ring 0 is the center cell alone.
        if (r == 0) {
            columns.add(new int[]{centerX, centerZ});
            return columns;
        }
        // Example: r = 1 gives 3 + 3 cells on top and bottom plus 1 + 1 on the sides, 8 in all.
        // Generally it is 8r cells, with no duplicates since the side loops skip the corners.
        for (int i = -r; i <= r; i++) {
            columns.add(new int[]{centerX + i, centerZ - r});
            columns.add(new int[]{centerX + i, centerZ + r});
        }
        for (int i = -r + 1; i <= r - 1; i++) {
            columns.add(new int[]{centerX - r, centerZ + i});
            columns.add(new int[]{centerX + r, centerZ + i});
        }
        return columns;
    }
}
