// Stand-in for the Bukkit API: org.bukkit.plugin.PluginManager, the loaded plugins and the way events reach their listeners.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import standin.events.EventBus;

/** Plugins by name in load order; enabling and disabling them; events through the event bus. */
public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    /** Adds a plugin the server has loaded (stand-in only; the server calls it). */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** The loaded plugin of that name, enabled or not, or null. */
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** The loaded plugins in load order. */
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        EventBus.register(listener, plugin);
    }

    /** Enables a disabled plugin: isEnabled turns true, then onEnable runs; a failing onEnable disables it again. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled() || !(plugin instanceof JavaPlugin javaPlugin)) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        try {
            javaPlugin.setEnabled(true);
        } catch (RuntimeException | LinkageError e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
    }

    /** Disables an enabled plugin: onDisable runs, then its services are unregistered. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled() || !(plugin instanceof JavaPlugin javaPlugin)) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        try {
            javaPlugin.setEnabled(false);
        } catch (RuntimeException | LinkageError e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        Bukkit.getServicesManager().unregisterAll(plugin);
    }
}
