// Stand-in for WorldGuard: com.sk89q.worldguard.protection.regions.ProtectedRegion, a named area with owners, members, flags and priority.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ProtectedRegion {

    private final String id;
    private int priority;
    private DefaultDomain owners = new DefaultDomain();
    private DefaultDomain members = new DefaultDomain();
    private Map<Flag<?>, Object> flags = new HashMap<>();

    /** Ids ignore case; they are kept in lower case. */
    protected ProtectedRegion(String id) {
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DefaultDomain getOwners() {
        return owners;
    }

    public DefaultDomain getMembers() {
        return members;
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }

    /** A null value removes the flag. */
    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
    }

    public Map<Flag<?>, Object> getFlags() {
        return flags;
    }

    /** Replaces all flags with a copy of the given ones. */
    public void setFlags(Map<Flag<?>, Object> flags) {
        this.flags = new HashMap<>(flags);
    }

    /** Takes over owners, members, flags and priority of another region. */
    public void copyFrom(ProtectedRegion other) {
        owners = new DefaultDomain();
        other.owners.getUniqueIds().forEach(owners::addPlayer);
        members = new DefaultDomain();
        other.members.getUniqueIds().forEach(members::addPlayer);
        setFlags(other.flags);
        priority = other.priority;
    }

    public abstract BlockVector3 getMinimumPoint();

    public abstract BlockVector3 getMaximumPoint();

    public abstract boolean contains(BlockVector3 position);

    public boolean contains(int x, int y, int z) {
        return contains(BlockVector3.at(x, y, z));
    }

    /** The given regions that share at least one block with this one (the global region shares with all). */
    public List<ProtectedRegion> getIntersectingRegions(Collection<ProtectedRegion> regions) {
        List<ProtectedRegion> result = new ArrayList<>();
        for (ProtectedRegion other : regions) {
            if (sharesBlockWith(other)) {
                result.add(other);
            }
        }
        return result;
    }

    private boolean sharesBlockWith(ProtectedRegion other) {
        if (this instanceof GlobalProtectedRegion || other instanceof GlobalProtectedRegion) {
            return true;
        }
        BlockVector3 min = getMinimumPoint().getMaximum(other.getMinimumPoint());
        BlockVector3 max = getMaximumPoint().getMinimum(other.getMaximumPoint());
        if (min.x() > max.x() || min.y() > max.y() || min.z() > max.z()) {
            return false;
        }
        if (this instanceof ProtectedCuboidRegion && other instanceof ProtectedCuboidRegion) {
            return true; // two boxes whose bounds overlap share the overlap
        }
        // Both shapes keep the same outline at every height, so one shared layer decides it.
        for (int x = min.x(); x <= max.x(); x++) {
            for (int z = min.z(); z <= max.z(); z++) {
                if (contains(x, min.y(), z) && other.contains(x, min.y(), z)) {
                    return true;
                }
            }
        }
        return false;
    }
}
