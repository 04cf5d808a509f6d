// Stand-in for the Bukkit API: org.bukkit.configuration.ConfigurationSection, a tree of values addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section of a configuration: keys map to values or to nested sections. Paths use '.' between
 * keys. A value missing here is looked up in the root's defaults at the same full path, except by
 * the getters that take their own default.
 */
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String fullPath;

    /** A root section. */
    protected ConfigurationSection() {
        this.root = this;
        this.fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /** The defaults of the root configuration, or null; a root that has none answers null. */
    protected ConfigurationSection rootDefaults() {
        return root == this ? null : root.rootDefaults();
    }

    /** Stores a value read from a file: maps become nested sections. */
    protected void load(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                ConfigurationSection section = new ConfigurationSection(root, join(key));
                section.load(child);
                values.put(key, section);
            } else {
                values.put(key, entry.getValue());
            }
        }
    }

    private String join(String key) {
        return fullPath.isEmpty() ? key : fullPath + "." + key;
    }

    /** The value at the path in this section only, without defaults. */
    private Object own(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection child
                ? child.own(path.substring(dot + 1)) : null;
    }

    /** The value at the path, else the defaults' value at the same full path. */
    private Object get(String path) {
        Object value = own(path);
        if (value != null) {
            return value;
        }
        ConfigurationSection defaults = rootDefaults();
        return defaults == null ? null : defaults.own(join(path));
    }

    /** Creates (or finds) the nested section at the path in this section. */
    private ConfigurationSection createSection(String path) {
        ConfigurationSection section = this;
        for (String key : path.split("\\.")) {
            if (!(section.values.get(key) instanceof ConfigurationSection)) {
                section.values.put(key, new ConfigurationSection(root, section.join(key)));
            }
            section = (ConfigurationSection) section.values.get(key);
        }
        return section;
    }

    /** Whether the path has a value here or in the defaults. */
    public boolean contains(String path) {
        return contains(path, false);
    }

    /** Whether the path has a value; with ignoreDefault, only values of this configuration count. */
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? own(path) : get(path)) != null;
    }

    /** The keys of this section in file order; deep adds the paths of nested keys ("a", "a.b"). */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                for (String key : child.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    /** The value as text (numbers and booleans too), else the defaults' value, else null. */
    public String getString(String path) {
        return text(get(path), null);
    }

    /** The value of this configuration as text, else def (the defaults are not consulted). */
    public String getString(String path, String def) {
        return text(own(path), def);
    }

    private static String text(Object value, String def) {
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return own(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return own(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return own(path) instanceof Number value ? value.longValue() : def;
    }

    /** The list's text and number entries as strings; an empty list when the value is no list. */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof String || entry instanceof Number || entry instanceof Boolean
                        || entry instanceof Character) {
                    strings.add(entry.toString());
                }
            }
        }
        return strings;
    }

    /**
     * The section at the path; null when the value there is no section. When only the defaults
     * have a section there, an empty section is created here, whose getters fall back to them.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = own(path);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        return get(path) instanceof ConfigurationSection ? createSection(path) : null;
    }
}
