// Stand-in for WorldGuard: com.sk89q.worldguard.protection.regions.RegionContainer, one RegionManager per world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.storage.StorageException;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionContainer {

    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    /** The world's regions, or null when WorldGuard has loaded none for it. */
    public RegionManager get(World world) {
        return world == null ? null : managers.get(world.getName());
    }

    /** The region managers of all worlds with regions. */
    public List<RegionManager> getLoaded() {
        return List.copyOf(managers.values());
    }

    /** Stand-in: reads a world's region file; the world has regions only when that succeeds. */
    public RegionManager load(String worldName, File file) throws StorageException {
        RegionManager manager = new RegionManager(file);
        manager.load();
        managers.put(worldName, manager);
        return manager;
    }
}
