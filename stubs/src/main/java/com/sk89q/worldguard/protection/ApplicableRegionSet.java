// Stand-in for WorldGuard: com.sk89q.worldguard.protection.ApplicableRegionSet, the regions at a point, highest priority first.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Only iteration is offered here; WorldGuard's ApplicableRegionSet also answers flag queries such
 * as queryState.
 */
public class ApplicableRegionSet implements Iterable<ProtectedRegion> {

    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions.stream()
                .sorted(Comparator.comparingInt(ProtectedRegion::getPriority).reversed())
                .toList();
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }
}
