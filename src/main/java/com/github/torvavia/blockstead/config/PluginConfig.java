/*
 * Loads config.yml once through load into an immutable snapshot, correcting bad values with a
 * logged warning and a fallback instead of failing later. Scalar settings are read with defaults
 * and clamped. WorldGuard flag sections are parsed through parseFlags, and roles through
 * parseRoles. The plot priority is read before the city priority because the city value is checked
 * against it and lowered when needed. The finished values go to the private constructor, and the
 * rest of the plugin reads them through getters and findRole.
 */
package com.github.torvavia.blockstead.config;

import com.github.torvavia.blockstead.plots.LegacyFlagFix;
import com.github.torvavia.blockstead.roles.PlotRight;
import com.github.torvavia.blockstead.roles.PlotRole;
import com.github.torvavia.blockstead.util.TextFormat;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.FlagContext;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.InvalidFlagFormat;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Immutable runtime configuration, loaded by {@link #load(JavaPlugin)} with
 * validation: invalid values are fixed with a warning instead of failing later
 * during operation.
 */
public class PluginConfig {

    private final String language;
    private final String fallbackLanguage;
    private final boolean displayEnabled;
    private final String chatFormat;
    private final String tabFormat;
    private final boolean tabSorting;
    private final boolean nametag;
    /** Pre-formatted join info lines. */
    private final List<Component> joinInfo;
    /** Broadcast prefix as raw template text. */
    private final String announcePrefix;
    private final boolean announceTitle;
    private final boolean announceSound;
    private final boolean backupsEnabled;
    /**
     * At least 1, because load clamps lower values up.
     */
    private final int backupsKeep;
    private final boolean importOldBalances;
    /**
     * Never negative; load replaces a negative price with 0 and logs a warning.
     */
    private final long plotPrice;
    /**
     * Never negative; load clamps silently, without a warning.
     */
    private final int resetCooldownMinutes;
    private final int plotPriority;
    /**
     * Parsed WorldGuard values keyed by flag; entries that are unknown, unparseable or
     * member-blocking are already dropped.
     */
    private final Map<Flag<?>, Object> defaultPlotFlags;
    /** Always lower than {@link #plotPriority}, so plots take precedence over the city around them. */
    private final int cityPriority;
    private final Map<Flag<?>, Object> defaultCityFlags;
    /**
     * Role key to role, in the order the keys appear in the config; lookups through findRole
     * follow this order.
     */
    private final Map<String, PlotRole> roles;

    /**
     * Called only from load, after every value has been validated; no further checks are done
     * here.
     */
    private PluginConfig(String language, String fallbackLanguage, boolean displayEnabled, String chatFormat,
            String tabFormat, boolean tabSorting, boolean nametag, List<Component> joinInfo,
            String announcePrefix, boolean announceTitle, boolean announceSound, boolean backupsEnabled,
            int backupsKeep, boolean importOldBalances, long plotPrice, int resetCooldownMinutes, int plotPriority,
            Map<Flag<?>, Object> defaultPlotFlags, int cityPriority, Map<Flag<?>, Object> defaultCityFlags,
            Map<String, PlotRole> roles) {
        this.language = language;
        this.fallbackLanguage = fallbackLanguage;
        this.displayEnabled = displayEnabled;
        this.chatFormat = chatFormat;
        this.tabFormat = tabFormat;
        this.tabSorting = tabSorting;
        this.nametag = nametag;
        // Copied so that the getter hands out an immutable list.
        this.joinInfo = List.copyOf(joinInfo);
        this.announcePrefix = announcePrefix;
        this.announceTitle = announceTitle;
        this.announceSound = announceSound;
        this.backupsEnabled = backupsEnabled;
        this.backupsKeep = backupsKeep;
        this.importOldBalances = importOldBalances;
        this.plotPrice = plotPrice;
        this.resetCooldownMinutes = resetCooldownMinutes;
        this.plotPriority = plotPriority;
        // Read-only views over maps that only load builds and never touches again, so later code
        // cannot add or remove flags.
        this.defaultPlotFlags = Collections.unmodifiableMap(defaultPlotFlags);
        this.cityPriority = cityPriority;
        this.defaultCityFlags = Collections.unmodifiableMap(defaultCityFlags);
        this.roles = Collections.unmodifiableMap(roles);
    }

    /**
     * Writes the bundled config.yml if none exists, then reads it; every bad value is logged and
     * replaced, so this always returns an instance. Must run after WorldGuard is loaded, because
     * flag parsing uses its flag registry.
     */
    public static PluginConfig load(JavaPlugin plugin) {
        plugin.saveDefaultConfig();
        FileConfiguration config = plugin.getConfig();
        Logger log = plugin.getLogger();

        String language = config.getString("language", "auto");
        String fallbackLanguage = config.getString("fallback-language", "en");

        boolean displayEnabled = config.getBoolean("display.enabled", true);
        String chatFormat = config.getString("display.chat-format",
                "{prefix}{name}{suffix}: {message}");
        String tabFormat = config.getString("display.tab-format", "{prefix}{name}{suffix}");
        boolean tabSorting = config.getBoolean("display.sort-tab-by-weight", true);
        boolean nametag = config.getBoolean("display.nametag", true);

        // Each line is turned into a Component once, here, rather than each time it is shown.
        List<Component> joinInfo = config.getStringList("join-info").stream()
                .map(TextFormat::format).toList();

        String announcePrefix = config.getString("announce.prefix",
                "<dark_red><bold>[Server]</bold></dark_red> ");
        boolean announceTitle = config.getBoolean("announce.title", true);
        boolean announceSound = config.getBoolean("announce.sound", true);

        boolean backupsEnabled = config.getBoolean("backups.enabled", true);
        // A value of 0 or a negative count becomes 1.
        int backupsKeep = Math.max(1, config.getInt("backups.keep", 10));

        boolean importOldBalances = config.getBoolean("economy.import-old-balances", true);

        // For example, -50 logs a warning and the price becomes 0.
        long plotPrice = nonNegative(config.getLong("plots.price", 100), "plots.price", log);
        int resetCooldownMinutes = Math.max(0, config.getInt("plots.reset-cooldown-minutes", 10));
        // Read before the city priority, because the check below needs it.
        int plotPriority = config.getInt("plots.priority", 10);
        Map<Flag<?>, Object> defaultPlotFlags = parseFlags(
                config.getConfigurationSection("plots.default-flags"), "plots.default-flags", log);

        int cityPriority = config.getInt("cities.priority", 0);
        // For example, city 10 and plot 10 gives a warning and a city priority of 9; city 5 and
        // plot 10 is kept as it is.
        if (cityPriority >= plotPriority) {
            log.warning("config.yml: 'cities.priority' (" + cityPriority + ") must be lower than "
                    + "'plots.priority' (" + plotPriority + "), using " + (plotPriority - 1) + ".");
            cityPriority = plotPriority - 1;
        }
        // If the section is missing from config.yml, fall back to the bundled defaults.
        var citySection = config.contains("cities.default-flags", true)
                ? config.getConfigurationSection("cities.default-flags")
                : (config.getDefaults() == null ? null
                        : config.getDefaults().getConfigurationSection("cities.default-flags"));
        // A null section gives an empty map, so having no city defaults is valid.
        Map<Flag<?>, Object> defaultCityFlags = parseFlags(citySection, "cities.default-flags", log);
        // Without a roles section the result is an empty map, not null.
        Map<String, PlotRole> roles = parseRoles(config.getConfigurationSection("roles"), log);

        log.info("Configuration loaded: plot price " + plotPrice + ", plot priority " + plotPriority
                + ", " + defaultPlotFlags.size() + " default flags, city priority " + cityPriority
                + ", " + defaultCityFlags.size() + " city flags, roles " + roles.keySet());

        // The argument order must match the constructor's parameter list exactly; many
        // neighbouring parameters share a type, so a swap would still compile.
        return new PluginConfig(language, fallbackLanguage, displayEnabled, chatFormat, tabFormat,
                tabSorting, nametag, joinInfo, announcePrefix, announceTitle, announceSound,
                backupsEnabled, backupsKeep, importOldBalances, plotPrice, resetCooldownMinutes,
                plotPriority, defaultPlotFlags, cityPriority, defaultCityFlags, roles);
    }

    /**
     * Returns value unchanged when it is zero or positive, and otherwise 0 with a warning naming
     * the key.
     */
    private static long nonNegative(long value, String key, Logger log) {
        if (value < 0) {
            log.warning("config.yml: '" + key + "' must not be negative, using 0.");
            return 0;
        }
        return value;
    }

    /**
     * Builds roles in config order; keys and aliases share one namespace, and anything that would
     * clash is skipped with a warning rather than failing the load.
     */
    private static Map<String, PlotRole> parseRoles(ConfigurationSection section, Logger log) {
        Map<String, PlotRole> roles = new LinkedHashMap<>();
        if (section == null) {
            return roles;
        }
        // All identifiers already in use (role keys and aliases).
        Set<String> taken = new HashSet<>();
        // Only top-level keys; nested entries such as name, rights and aliases are read per role
        // below.
        for (String key : section.getKeys(false)) {
            // For example, "Builder" or "vip role" fails the pattern, because only lowercase
            // letters, digits, underscore and hyphen are allowed.
            if (!key.matches("[a-z0-9_-]+") || PlotRole.isOwnerKey(key) || taken.contains(key)) {
                log.warning("config.yml: role '" + key + "' ignored (invalid, reserved or already used key).");
                continue;
            }
            // Null when the role has no name entry; it is passed on as it is.
            String displayName = section.getString(key + ".name");
            Set<PlotRight> rights = EnumSet.noneOf(PlotRight.class);
            // Case-insensitive: "build" and "BUILD" both resolve to the same constant, while an
            // unknown name is logged and skipped without dropping the role.
            for (String right : section.getStringList(key + ".rights")) {
                try {
                    rights.add(PlotRight.valueOf(right.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    log.warning("config.yml: unknown right '" + right + "' in role '" + key + "' ignored.");
                }
            }
            // Aliases must not be reserved and must not collide with another role key or alias.
            Set<String> aliases = new HashSet<>();
            // Aliases are lowercased first, so "Mod" and "mod" count as one identifier.
            for (String alias : section.getStringList(key + ".aliases")) {
                String normalized = alias.toLowerCase(Locale.ROOT);
                // The check against the section rejects an alias equal to any role key, including
                // keys that appear later in the file and the role's own key.
                if (PlotRole.isOwnerKey(normalized) || taken.contains(normalized) || section.contains(normalized)) {
                    log.warning("config.yml: alias '" + alias + "' of role '" + key + "' ignored (already used).");
                } else {
                    aliases.add(normalized);
                }
            }
            // Registered only after the role's own aliases are checked, so later roles cannot
            // reuse this key or these aliases.
            taken.add(key);
            taken.addAll(aliases);
            roles.put(key, new PlotRole(key, displayName, Collections.unmodifiableSet(rights),
                    Set.copyOf(aliases)));
        }
        return roles;
    }

    /**
     * Turns each entry into a registered WorldGuard flag and its parsed value; an unknown name, a
     * protection flag or a value the flag rejects is logged and skipped, so one bad entry never
     * drops the others.
     */
    private static Map<Flag<?>, Object> parseFlags(ConfigurationSection section, String path, Logger log) {
        Map<Flag<?>, Object> flags = new HashMap<>();
        if (section == null) {
            return flags;
        }
        // Flag names are resolved against WorldGuard's live registry, so a flag is only known once
        // it has been registered there.
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        for (String name : section.getKeys(false)) {
            Flag<?> flag = registry.get(name);
            if (flag == null) {
                log.warning("config.yml: unknown WorldGuard flag '" + name + "' ignored.");
                continue;
            }
            // Read as text, because WorldGuard parses flag values from their string form.
            String input = section.getString(name);
            // Checked before parsing, so these flags are dropped even when their value is valid.
            if (isMemberBlockingFlag(flag)) {
                log.warning("config.yml: Flag '" + name + "' in " + path + " ignored – protection "
                        + "flags would lock out owners and members (or, on cities, open plots "
                        + "inside to strangers). WorldGuard keeps strangers out anyway. "
                        + "Please remove it from config.yml.");
                continue;
            }
            try {
                // For example, an input of "deny" on a state flag parses to that flag's deny
                // state; input the flag cannot parse throws InvalidFlagFormat and is logged below.
                flags.put(flag, flag.parseInput(FlagContext.create().setInput(input).build()));
            } catch (InvalidFlagFormat e) {
                log.warning("config.yml: invalid value '" + input + "' for flag '" + name
                        + "' ignored (" + e.getMessage() + ").");
            }
        }
        return flags;
    }

    public String getLanguage() { return language; }
    public String getFallbackLanguage() { return fallbackLanguage; }
    public boolean isDisplayEnabled() { return displayEnabled; }
    public String getChatFormat() { return chatFormat; }
    public String getTabFormat() { return tabFormat; }
    public boolean isTabSorting() { return tabSorting; }
    public boolean isNametag() { return nametag; }
    public List<Component> getJoinInfo() { return joinInfo; }
    public String getAnnouncePrefix() { return announcePrefix; }
    public boolean isAnnounceTitle() { return announceTitle; }
    public boolean isAnnounceSound() { return announceSound; }
    public boolean isBackupsEnabled() { return backupsEnabled; }
    public int getBackupsKeep() { return backupsKeep; }
    public boolean isImportOldBalances() { return importOldBalances; }
    public long getPlotPrice() { return plotPrice; }

    /**
     * Protection flags that would lock out owners and members; they are not accepted
     * in the default flag sections.
     */
    private static boolean isMemberBlockingFlag(Flag<?> flag) {
        // The LegacyFlagFix protection set, plus build, block-break and block-place.
        return LegacyFlagFix.PROTECTION_FLAGS.contains(flag)
                || flag == Flags.BUILD || flag == Flags.BLOCK_BREAK || flag == Flags.BLOCK_PLACE;
    }
    public int getResetCooldownMinutes() { return resetCooldownMinutes; }
    public int getPlotPriority() { return plotPriority; }
    public Map<String, PlotRole> getRoles() { return roles; }

    /** Role by ID or alias, {@code null} if unknown. */
    public PlotRole findRole(String keyOrAlias) {
        // Linear scan in config order that returns the first role whose matches call accepts the
        // input, or null when none does.
        for (PlotRole role : roles.values()) {
            if (role.matches(keyOrAlias)) {
                return role;
            }
        }
        return null;
    }

    public Map<Flag<?>, Object> getDefaultPlotFlags() { return defaultPlotFlags; }
    public int getCityPriority() { return cityPriority; }
    public Map<Flag<?>, Object> getDefaultCityFlags() { return defaultCityFlags; }
}
