// Stand-in for WorldGuard: com.sk89q.worldguard.domains.DefaultDomain, the players (by UUID) of a region's owners or members.
package com.sk89q.worldguard.domains;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class DefaultDomain {

    private final Set<UUID> uniqueIds = new LinkedHashSet<>();

    public void addPlayer(UUID uniqueId) {
        uniqueIds.add(uniqueId);
    }

    public void removePlayer(UUID uniqueId) {
        uniqueIds.remove(uniqueId);
    }

    public boolean contains(UUID uniqueId) {
        return uniqueIds.contains(uniqueId);
    }

    public Set<UUID> getUniqueIds() {
        return Collections.unmodifiableSet(uniqueIds);
    }

    public int size() {
        // This stub counts UUIDs only, whereas WorldGuard's size also counts player names and
        // groups.
        return uniqueIds.size();
    }

    public void clear() {
        uniqueIds.clear();
    }
}
