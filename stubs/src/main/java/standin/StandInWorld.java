// Stand-in for the Paper server's worlds: a flat world that keeps every block changed in it.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Flat ground up to {@link #GROUND} (bedrock at the bottom; stone, dirt and grass, or netherrack in
 * the nether), air above; a changed block keeps its new type.
 */
public final class StandInWorld implements World {

    /** The y of the top ground block. */
    public static final int GROUND = 63;

    private final String name;
    private final NamespacedKey key;
    private final int minHeight;
    private final int maxHeight;
    private final boolean nether;
    /** Changed blocks by column (x, z), then by y. */
    private final Map<Long, NavigableMap<Integer, Material>> changed = new HashMap<>();

    public StandInWorld(String name, NamespacedKey key, int minHeight, int maxHeight, boolean nether) {
        this.name = name;
        this.key = key;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.nether = nether;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public int getMinHeight() {
        return minHeight;
    }

    @Override
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND + 1, 0.5);
    }

    @Override
    public synchronized int getHighestBlockYAt(int x, int z) {
        NavigableMap<Integer, Material> column = changed.get(column(x, z));
        if (column != null) {
            for (Map.Entry<Integer, Material> entry : column.descendingMap().entrySet()) {
                if (entry.getKey() <= GROUND) {
                    break;
                }
                if (!entry.getValue().isAir()) {
                    return entry.getKey();
                }
            }
        }
        for (int y = Math.min(GROUND, maxHeight - 1); y >= minHeight; y--) {
            if (!typeAt(x, y, z).isAir()) {
                return y;
            }
        }
        return minHeight - 1;
    }

    /** The type of the block there (air outside the height range). */
    public synchronized Material typeAt(int x, int y, int z) {
        NavigableMap<Integer, Material> column = changed.get(column(x, z));
        Material type = column == null ? null : column.get(y);
        return type != null ? type : ground(y);
    }

    /** Changes the block there; outside the height range nothing changes. */
    public synchronized void setTypeAt(int x, int y, int z, Material type) {
        if (y < minHeight || y >= maxHeight) {
            return;
        }
        NavigableMap<Integer, Material> column = changed.computeIfAbsent(column(x, z), c -> new TreeMap<>());
        if (type == ground(y)) {
            column.remove(y);
        } else {
            column.put(y, type);
        }
    }

    private Material ground(int y) {
        if (y < minHeight || y >= maxHeight || y > GROUND) {
            return Material.AIR;
        }
        if (y == minHeight) {
            return Material.BEDROCK;
        }
        if (nether) {
            return Material.NETHERRACK;
        }
        return y == GROUND ? Material.GRASS_BLOCK : y > GROUND - 4 ? Material.DIRT : Material.STONE;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xffffffffL);
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }
}
