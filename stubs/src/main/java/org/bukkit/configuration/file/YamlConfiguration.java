// Stand-in for the Bukkit API: org.bukkit.configuration.file.YamlConfiguration, a configuration parsed from YAML with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /** Reads the file; a missing file gives an empty configuration, an unreadable one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return read(reader, file.getPath());
        } catch (FileNotFoundException e) {
            return new YamlConfiguration();
        } catch (IOException e) {
            standin.Server.logger("Server").log(Level.SEVERE, "Cannot load " + file, e);
            return new YamlConfiguration();
        }
    }

    /** Reads YAML from the reader; text that is no YAML map is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        return read(reader, "configuration from reader");
    }

    private static YamlConfiguration read(Reader reader, String source) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object document = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            if (document instanceof Map<?, ?> map) {
                config.load(map);
            } else if (document != null) {
                throw new YAMLException("Top level is not a Map.");
            }
        } catch (YAMLException e) {
            standin.Server.logger("Server").log(Level.SEVERE, "Cannot load " + source, e);
        }
        return config;
    }
}
