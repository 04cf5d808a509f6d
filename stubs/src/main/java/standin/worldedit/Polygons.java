// Stand-in helper for WorldEdit/WorldGuard polygons: bounds and block containment (a block on the outline is inside).
package standin.worldedit;

import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.List;

public final class Polygons {

    private Polygons() {
    }

    /** {min, max} of the points, from minY to maxY (swapped if given the other way round). */
    public static BlockVector3[] bounds(List<BlockVector2> points, int minY, int maxY) {
        if (points.isEmpty()) {
            throw new IllegalArgumentException("a polygon needs points");
        }
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockVector2 point : points) {
            minX = Math.min(minX, point.x());
            minZ = Math.min(minZ, point.z());
            maxX = Math.max(maxX, point.x());
            maxZ = Math.max(maxZ, point.z());
        }
        return new BlockVector3[]{
                BlockVector3.at(minX, Math.min(minY, maxY), minZ),
                BlockVector3.at(maxX, Math.max(minY, maxY), maxZ)};
    }

    /** Whether the block column (x, z) lies inside the polygon or on its outline. */
    public static boolean contains(List<BlockVector2> points, int x, int z) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            BlockVector2 a = points.get(j);
            BlockVector2 b = points.get(i);
            long cross = (long) (b.x() - a.x()) * (z - a.z()) - (long) (b.z() - a.z()) * (x - a.x());
            if (cross == 0 && x >= Math.min(a.x(), b.x()) && x <= Math.max(a.x(), b.x())
                    && z >= Math.min(a.z(), b.z()) && z <= Math.max(a.z(), b.z())) {
                return true; // on the outline
            }
            // Even-odd rule: count the edges crossed by a ray from (x, z) towards +x.
            if ((a.z() > z) != (b.z() > z)) {
                double crossingX = a.x() + (double) (z - a.z()) * (b.x() - a.x()) / (b.z() - a.z());
                if (x < crossingX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
