/*
 * Connects the optional LuckPerms display. It looks up the LuckPerms API through Bukkit's services
 * manager and rejects versions below the minimum. It then builds a DisplayService, registers its
 * listener and starts it. When LuckPerms is missing or too old, enable logs a warning and returns
 * null, so callers must handle a null service.
 */
package com.github.torvavia.blockstead.display;

import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.util.Versions;

import net.luckperms.api.LuckPerms;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Optional LuckPerms display – without it, everything remains functional, only without prefixes. */
public final class DisplaySetup {

    /** Minimum supported LuckPerms version. */
    public static final String MIN_LUCKPERMS_VERSION = "5.5.85";

    private DisplaySetup() {
    }

    public static DisplayService enable(JavaPlugin plugin, PluginConfig config) {
        LuckPerms luckPerms = Bukkit.getServicesManager().load(LuckPerms.class);
        if (luckPerms == null) {
            plugin.getLogger().warning("LuckPerms API not available – "
                    + "prefixes in chat and tab list are disabled.");
            return null;
        }
        String version = luckPerms.getPluginMetadata().getVersion();
        // A negative compare result means the installed version is below the minimum, so prefixes
        // are turned off.
        if (Versions.compare(version, MIN_LUCKPERMS_VERSION) < 0) {
            plugin.getLogger().warning("LuckPerms " + version + " is too old (at least "
                    + MIN_LUCKPERMS_VERSION + ") – prefixes in chat and tab list are disabled.");
            return null;
        }
        DisplayService display = new DisplayService(plugin, luckPerms, config);
        plugin.getServer().getPluginManager().registerEvents(new DisplayListener(display), plugin);
        // Runs after the listener is registered; start clears leftover teams and assigns teams to
        // players already online.
        display.start();
        plugin.getLogger().info("LuckPerms " + version + " found – "
                + "prefixes in chat and tab list are active.");
        return display;
    }
}
