package com.github.torvavia.blockstead.cities;

import com.github.torvavia.blockstead.util.BlocksteadFlags;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;

/**
 * The region id is expected to start with PREFIX, because name() strips it off.
 */
public record City(World world, ProtectedRegion region) {

    public static final String PREFIX = "city_";

    /** Region id including the {@code city_} prefix. */
    public String id() {
        return region.getId();
    }

    /** The city's display name, falling back on the suffix of the id when none is set. */
    public String name() {
        // The flag is null when it was not registered. The fallback strips the prefix, so an id of
        // city_oakvale gives the name oakvale.
        String name = BlocksteadFlags.NAME == null
                ? null
                : region.getFlag(BlocksteadFlags.NAME);
        return name != null && !name.isBlank() ? name : id().substring(PREFIX.length());
    }

    /** The price set on this city, if any. */
    public OptionalLong price() {
        Integer price = BlocksteadFlags.PRICE == null
                ? null
                : region.getFlag(BlocksteadFlags.PRICE);
        // The Integer flag value is widened to a long.
        return price == null ? OptionalLong.empty() : OptionalLong.of(price);
    }

    /** The members WorldGuard holds in this region. */
    public Set<UUID> builderIds() {
        return region.getMembers().getUniqueIds();
    }
}
