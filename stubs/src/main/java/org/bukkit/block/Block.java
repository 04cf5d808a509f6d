// Stand-in for the Bukkit API: org.bukkit.block.Block, one block position of a stand-in world, reading and writing its type there.
package org.bukkit.block;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

import standin.StandInWorld;

/** A view of the block at x, y, z: its type is always the world's current one. */
public final class Block {

    /** Block types whose state holds an inventory (any shulker box as well). */
    private static final Set<String> CONTAINERS = Set.of("CHEST", "TRAPPED_CHEST", "BARREL", "FURNACE",
            "BLAST_FURNACE", "SMOKER", "HOPPER", "DROPPER", "DISPENSER", "BREWING_STAND", "CRAFTER");

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    public Block(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    /** Whether an entity can move through the block (air, liquids and other non-solid blocks). */
    public boolean isPassable() {
        return !getType().isSolid();
    }

    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA;
    }

    /** The block's state: a Container for blocks with an inventory. */
    public BlockState getState(boolean useSnapshot) {
        Material type = getType();
        return CONTAINERS.contains(type.name()) || type.name().endsWith("SHULKER_BOX")
                ? new Container(this, type) : new BlockState(this, type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block that && world == that.world && x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return ((world.getName().hashCode() * 31 + x) * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + " " + x + " " + y + " " + z + " " + getType() + "}";
    }
}
