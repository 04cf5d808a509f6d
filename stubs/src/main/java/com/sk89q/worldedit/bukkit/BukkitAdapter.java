// Stand-in for WorldEdit: com.sk89q.worldedit.bukkit.BukkitAdapter, conversions between Bukkit and WorldEdit types.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new World(world);
    }

    public static org.bukkit.World adapt(World world) {
        return world.getBukkitWorld();
    }

    public static BukkitPlayer adapt(Player player) {
        return new BukkitPlayer(player);
    }

    public static com.sk89q.worldedit.util.Location adapt(Location location) {
        return new com.sk89q.worldedit.util.Location(adapt(location.getWorld()),
                location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    public static BlockVector3 asBlockVector(Location location) {
        return BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
