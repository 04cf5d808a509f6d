package com.github.torvavia.blockstead.lang;

import com.github.torvavia.blockstead.util.TextFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Player-facing messages in language files
 * ({@code lang/<locale>.yml}, plus optional server-side overrides of the
 * {@code lang/} folder in the plugin folder). Texts use
 * MiniMessage; placeholders are resolver arguments – so
 * players can never inject markup through the contents fields.
 *
 * <p>Language resolution: {@code language: auto} uses the
 * client locale of the respective player (exact locale like
 * {@code de_de}, then language code, else the fallback language);
 * any locale code fixes the language server-wide. Without a fixed
 * language, console messages use the fallback language.
 */
public final class Messages {

    /** The language files bundled in the jar. */
    private static final String[] BUNDLED = {"en", "de"};
    private static final String ENGLISH = "en";

    /**
     * Maps a language code to flat dotted keys and their texts. custom holds files from the plugin
     * folder and wins over bundled for the same code.
     */
    private static final Map<String, Map<String, String>> bundled = new HashMap<>();
    private static final Map<String, Map<String, String>> custom = new HashMap<>();

    /** Server-wide fixed language ({@code language: de}) or {@code null} for client language. */
    private static String fixedLanguage;
    private static String fallbackLanguage = ENGLISH;

    private Messages() {
    }

    public static void load(JavaPlugin plugin, String language, String fallback) {
        Logger log = plugin.getLogger();

        // Cleared first, so a reload drops files and keys that were removed.
        bundled.clear();
        custom.clear();

        for (String code : BUNDLED) {
            // A missing bundled resource is skipped silently. Only read errors are logged.
            try (InputStream in = plugin.getResource("lang/" + code + ".yml")) {
                if (in != null) {
                    bundled.put(code, read(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8))));
                }
            } catch (IOException e) {
                log.warning("Could not read bundled language file " + code + ".yml: " + e.getMessage());
            }
        }

        File folder = new File(plugin.getDataFolder(), "lang");
        if (!folder.exists() && !folder.mkdirs()) {
            log.warning("Could not create folder " + folder);
        }
        // Only .yml files are read. listFiles returns null when the folder could not be created or
        // read.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                // Strips ".yml" and lowercases the rest, so "DE.yml" becomes code "de".
                String code = file.getName().substring(0, file.getName().length() - 4).toLowerCase(Locale.ROOT);
                custom.put(code, read(YamlConfiguration.loadConfiguration(file)));
            }
        }

        // A blank or missing fallback means English.
        fallbackLanguage = normalize(fallback == null || fallback.isBlank() ? ENGLISH : fallback);
        fixedLanguage = language == null || language.isBlank() || language.equalsIgnoreCase("auto")
                ? null
                : normalize(language);

        TreeSet<String> available = new TreeSet<>(bundled.keySet());
        available.addAll(custom.keySet());
        // The fixed language stays set even without a file. raw then finds no texts for it and
        // falls through to the fallback language key by key.
        if (fixedLanguage != null && !available.contains(fixedLanguage)) {
            log.warning("config.yml: language '" + fixedLanguage + "' has no language file – using '"
                    + fallbackLanguage + "'.");
        }
        // Resets to "en" even if English has no file either. raw then ends at the key itself.
        if (!available.contains(fallbackLanguage)) {
            log.warning("config.yml: fallback-language '" + fallbackLanguage
                    + "' has no language file – using 'en'.");
            fallbackLanguage = ENGLISH;
        }

        log.info("Languages: " + available
                + ", mode " + (fixedLanguage == null ? "auto (client language)" : "fixed '" + fixedLanguage + "'")
                + ", fallback '" + fallbackLanguage + "'"
                + (custom.isEmpty() ? "" : ", own files: " + new TreeSet<>(custom.keySet())));
    }

    private static Map<String, String> read(YamlConfiguration yaml) {
        Map<String, String> texts = new HashMap<>();
        // getKeys(true) yields nested paths such as "a.b" together with their sections. Only
        // string leaves are kept, so numbers and lists are dropped.
        for (String key : yaml.getKeys(true)) {
            // Only text leaves; sections are skipped.
            if (yaml.isString(key)) {
                texts.put(key, yaml.getString(key));
            }
        }
        return texts;
    }

    private static String normalize(String code) {
        // Turns " de-DE" into "de_de", the same form a lowercased Locale.toString() takes.
        return code.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }

    /**
     * The language code for the recipient: a fixed language applies to everyone;
     * otherwise players follow their client locale (exact {@code de_de}, then the
     * language without region), console and all other senders follow the fallback language.
     */
    public static String languageOf(CommandSender recipient) {
        if (fixedLanguage != null) {
            return fixedLanguage;
        }
        if (recipient instanceof Player player) {
            // A German-Germany locale prints as "de_DE" and normalizes to "de_de". If no file
            // matches, plain "de" is tried next.
            Locale locale = player.locale();
            String full = normalize(locale.toString());
            if (hasLanguage(full)) {
                return full;
            }
            String language = normalize(locale.getLanguage());
            if (hasLanguage(language)) {
                return language;
            }
        }
        return fallbackLanguage;
    }

    private static boolean hasLanguage(String code) {
        return custom.containsKey(code) || bundled.containsKey(code);
    }

    /**
     * The raw text (MiniMessage, unparsed) in the given language, else in the
     * fallback language, else in English, else the key itself.
     */
    public static String raw(String language, String key) {
        // Tries the requested language, then the fallback, then English. Within each code, a
        // custom file beats the bundled one, and a key missing from custom still falls back to the
        // bundled file of the same code.
        for (String code : new String[]{language, fallbackLanguage, ENGLISH}) {
            String text = lookup(custom, code, key);
            if (text == null) {
                text = lookup(bundled, code, key);
            }
            if (text != null) {
                return text;
            }
        }
        return key; // there is always a string – never crash the server over a forgotten key
    }

    /** {@code true} if the key is known in any language file (bundled or customized). */
    public static boolean has(String key) {
        // Ignores the current language. It only answers whether the key exists anywhere.
        for (Map<String, String> texts : bundled.values()) {
            if (texts.containsKey(key)) {
                return true;
            }
        }
        for (Map<String, String> texts : custom.values()) {
            if (texts.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    private static String lookup(Map<String, Map<String, String>> source, String code, String key) {
        Map<String, String> texts = source.get(code);
        return texts == null ? null : texts.get(key);
    }

    public static Component get(CommandSender recipient, String key, TagResolver... args) {
        return TextFormat.format(raw(languageOf(recipient), key), TagResolver.resolver(args));
    }

    /** Always the fallback language – for console-only messages and for serialized text pieces. */
    public static Component getFallback(String key, TagResolver... args) {
        // Uses the fallback language even when a fixed language is set.
        return TextFormat.format(raw(fallbackLanguage, key), TagResolver.resolver(args));
    }

    public static void send(CommandSender recipient, String key, TagResolver... args) {
        recipient.sendMessage(get(recipient, key, args));
    }

    /** Sends a message to all players and the console – each in their own language. */
    public static void broadcast(String key, TagResolver... args) {
        Bukkit.getOnlinePlayers().forEach(player -> send(player, key, args));
        // The console gets the fallback language unless a fixed language applies to everyone.
        send(Bukkit.getConsoleSender(), key, args);
    }

    /** Unparsed argument – for values that must never inject markup ({@code <name>}, numbers). */
    public static TagResolver arg(String name, Object value) {
        // An unparsed value such as "<red>x" is shown literally instead of styling the message.
        // String.valueOf turns null into "null".
        return Placeholder.unparsed(name, String.valueOf(value));
    }

    /** Component argument – for pre-formatted texts (units, currency, prose). */
    public static TagResolver arg(String name, Component value) {
        return Placeholder.component(name, value);
    }
}
