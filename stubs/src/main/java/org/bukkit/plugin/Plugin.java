// Stand-in for the Bukkit API: org.bukkit.plugin.Plugin, a plugin the server loads.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    String getName();

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    PluginMeta getPluginMeta();

    void onLoad();

    void onEnable();

    void onDisable();
}
