// Stand-in for WorldEdit's selection wand: the server's sel and poly lines set a player's selection.
package standin.worldedit;

import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Polygonal2DRegion;
import com.sk89q.worldedit.world.World;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public final class SelectionLines {

    private SelectionLines() {
    }

    /** A cuboid between two corners in the player's current world. */
    public static void cuboid(Player player, int x1, int y1, int z1, int x2, int y2, int z2) {
        World world = BukkitAdapter.adapt(player.getWorld());
        WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player)).setSelection(world,
                new CuboidRegion(world, BlockVector3.at(x1, y1, z1), BlockVector3.at(x2, y2, z2)));
    }

    /** A polygon of {x, z} points from minY to maxY in the player's current world. */
    public static void polygon(Player player, int minY, int maxY, List<int[]> points) {
        World world = BukkitAdapter.adapt(player.getWorld());
        List<BlockVector2> corners = new ArrayList<>();
        for (int[] point : points) {
            corners.add(BlockVector2.at(point[0], point[1]));
        }
        WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player)).setSelection(world,
                new Polygonal2DRegion(world, corners, minY, maxY));
    }
}
