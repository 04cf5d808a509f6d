// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.LocationFlag, a position with direction (e.g. teleport).
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;

public class LocationFlag extends Flag<Location> {

    public LocationFlag(String name) {
        super(name);
    }

    /** {@code x,y,z} or {@code x,y,z,yaw,pitch} (commas or spaces), in no particular world. */
    @Override
    public Location parseInput(FlagContext context) throws InvalidFlagFormat {
        // Only coordinates are read; WorldGuard's LocationFlag also takes "here" for the sender's
        // own position.
        String input = context.getUserInput() == null ? "" : context.getUserInput().trim();
        String[] parts = input.split("[,\\s]+");
        try {
            if (parts.length == 3 || parts.length == 5) {
                return new Location(null, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                        Double.parseDouble(parts[2]),
                        parts.length == 5 ? Float.parseFloat(parts[3]) : 0,
                        parts.length == 5 ? Float.parseFloat(parts[4]) : 0);
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw new InvalidFlagFormat("Expected x,y,z[,yaw,pitch], got: " + input);
    }

    /** A map of world, x, y, z, yaw, pitch; the world is null when it is not loaded. */
    @Override
    public Location unmarshal(Object o) {
        if (!(o instanceof Map<?, ?> map)) {
            return null;
        }
        try {
            Object worldName = map.get("world");
            org.bukkit.World world = worldName == null ? null : Bukkit.getWorld(worldName.toString());
            // A world that is not loaded becomes a null extent, so a later marshal writes no world
            // key; WorldGuard keeps the world name in a LazyLocation instead.
            return new Location(world == null ? null : BukkitAdapter.adapt(world),
                    number(map, "x"), number(map, "y"), number(map, "z"),
                    (float) number(map, "yaw"), (float) number(map, "pitch"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public Object marshal(Location o) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (o.getExtent() instanceof World world) {
            map.put("world", world.getName());
        }
        map.put("x", o.getX());
        map.put("y", o.getY());
        map.put("z", o.getZ());
        map.put("yaw", (double) o.getYaw());
        map.put("pitch", (double) o.getPitch());
        return map;
    }

    private static double number(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Number number ? number.doubleValue() : Double.parseDouble(String.valueOf(value));
    }
}
