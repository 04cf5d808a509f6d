// Stand-in for the Bukkit/Paper API: org.bukkit.plugin.java.JavaPlugin, the base class of a plugin with its folder, config and logger.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A plugin class the server instantiates; the server has named it (its meta) before the
 * constructor runs.
 */
public abstract class JavaPlugin implements Plugin {

    private final PluginMeta meta;
    private final Logger logger;
    private final LifecycleEventManager<Plugin> lifecycleManager = new LifecycleEventManager<>();
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
        this.meta = standin.Server.metaFor(getClass());
        this.logger = standin.Server.logger(meta.getName());
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public final String getName() {
        return meta.getName();
    }

    @Override
    public final PluginMeta getPluginMeta() {
        return meta;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return Bukkit.getServer();
    }

    /** plugins/&lt;name&gt; in the server's folder. */
    @Override
    public final File getDataFolder() {
        return new File(new File(standin.Server.get().folder(), "plugins"), getName());
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Turns the plugin on (then onEnable runs) or off (then onDisable runs); the plugin manager calls it. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /** A resource bundled with the plugin's classes, or null. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** Copies the bundled config.yml into the data folder unless a config.yml is there already. */
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save config.yml to " + file, e);
        }
    }

    /** The data folder's config.yml with the bundled config.yml as its defaults; read once. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
            InputStream bundled = getResource("config.yml");
            if (bundled != null) {
                try (InputStreamReader reader = new InputStreamReader(bundled, StandardCharsets.UTF_8)) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(reader));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return config;
    }

    public LifecycleEventManager<Plugin> getLifecycleManager() {
        return lifecycleManager;
    }
}
