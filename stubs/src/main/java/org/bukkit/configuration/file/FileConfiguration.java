// Stand-in for the Bukkit API: org.bukkit.configuration.file.FileConfiguration, a configuration read from a file, with defaults.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

/** A root configuration that may have a second configuration as its defaults. */
public abstract class FileConfiguration extends ConfigurationSection {

    private FileConfiguration defaults;

    public FileConfiguration getDefaults() {
        return defaults;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    @Override
    protected ConfigurationSection rootDefaults() {
        return defaults;
    }
}
