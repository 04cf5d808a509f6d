/*
 * Looks up WorldGuard region data for Bukkit worlds: getRegionsAtLocation gets the world's region
 * manager through getRegionManager, then collects the IDs of the regions that apply at the given
 * location.
 */
package com.github.torvavia.blockstead.util;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;

public class WorldGuardUtils {
    
    public static RegionManager getRegionManager(World world) {
        return WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(BukkitAdapter.adapt(world));
    }
    
    public static Set<String> getRegionsAtLocation(Location location) {
        Set<String> regionNames = new HashSet<>();
        RegionManager regionManager = getRegionManager(location.getWorld());
        // A world without a region manager yields an empty set instead of null, so callers can
        // iterate the result directly.
        if(regionManager == null) { return regionNames; }
        
        ApplicableRegionSet regions = regionManager
                .getApplicableRegions(BukkitAdapter.asBlockVector(location));
        for(ProtectedRegion region : regions) {
            // IDs are gathered in a HashSet, so the returned set has no defined iteration order.
            regionNames.add(region.getId());
        }
        return regionNames;
    }
}
