// Stand-in for WorldGuard: com.sk89q.worldguard.bukkit.WorldGuardPlugin, the plugin "WorldGuard"; loads each world's regions.yml and saves them when it stops.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.storage.StorageException;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {

    /** Reads plugins/WorldGuard/worlds/<world>/regions.yml of every world (flags of other plugins are registered by now). */
    @Override
    public void onEnable() {
        File worlds = new File(getDataFolder(), "worlds");
        for (World world : Bukkit.getWorlds()) {
            File file = new File(new File(worlds, world.getName()), "regions.yml");
            try {
                WorldGuard.getInstance().getPlatform().getRegionContainer().load(world.getName(), file);
            } catch (StorageException e) {
                getLogger().severe("Regions of world " + world.getName() + " not loaded: " + e.getMessage());
            }
        }
    }

    /** Saves every world's regions, like WorldGuard does when it stops. */
    @Override
    public void onDisable() {
        for (RegionManager manager : WorldGuard.getInstance().getPlatform().getRegionContainer().getLoaded()) {
            try {
                manager.saveChanges();
            } catch (StorageException e) {
                getLogger().severe("Regions not saved: " + e.getMessage());
            }
        }
    }
}
