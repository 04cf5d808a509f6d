/*
 * Per-player state holder; it stores the set of region ids last recorded for one player.
 */
package com.github.torvavia.blockstead.players;

import java.util.HashSet;
import java.util.Set;

/**
 * Status class containing important data for players.
 */
public class BSPlayer {

    private Set<String> lastKnownRegions = new HashSet<>();

    public Set<String> getLastKnownRegions() {
        return lastKnownRegions;
    }

    public void setLastKnownRegions(Set<String> lastKnownRegions) {
        // Null becomes an empty set, so the getter never returns null.
        this.lastKnownRegions = lastKnownRegions != null ? lastKnownRegions : new HashSet<>();
    }
}
