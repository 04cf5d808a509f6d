package com.github.torvavia.blockstead.plots;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Set;
import java.util.UUID;

import org.bukkit.World;

/**
 * A concrete plot: a Blockstead plot region in a world.
 */
public record Plot(World world, ProtectedRegion region) {

    /** The plot id = the id of the WorldGuard region, e.g. plot_12. */
    public String id() {
        return region.getId();
    }

    public boolean isFree() {
        // Free means no owners. Members alone do not make a plot taken.
        return region.getOwners().size() == 0;
    }

    public boolean isOwner(UUID uuid) {
        // Only owners count here, so a member returns false.
        return region.getOwners().contains(uuid);
    }

    public Set<UUID> ownerIds() {
        return region.getOwners().getUniqueIds();
    }

    public Set<UUID> memberIds() {
        return region.getMembers().getUniqueIds();
    }
}
