package com.github.torvavia.blockstead.roles;

import com.github.torvavia.blockstead.lang.Messages;

import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/**
 * A role from the config. The key identifies the role; the display name is
 * optional, and aliases are further names that select the same role.
 */
public record PlotRole(String key, String displayName, Set<PlotRight> rights, Set<String> aliases) {

    /** Key for the virtual role "owner". */
    public static final String OWNER_KEY = "owner";

    /** Alternative name for the owner key. */
    public static final Set<String> OWNER_ALIASES = Set.of("besitzende");

    public boolean has(PlotRight right) {
        return rights.contains(right);
    }

    /** Whether the input matches this role's key or one of its aliases. */
    public boolean matches(String input) {
        // Locale.ROOT keeps lowercasing independent of the server locale. Key and aliases are
        // compared as stored, so they only match if they are lowercase themselves.
        String normalized = input.toLowerCase(Locale.ROOT);
        return key.equals(normalized) || aliases.contains(normalized);
    }

    /** Whether the input identifies the owner – canonical key or alias. */
    public static boolean isOwnerKey(String input) {
        // A null input throws here. The owner has no config record, so it is recognized by these
        // constants alone.
        String normalized = input.toLowerCase(Locale.ROOT);
        return OWNER_KEY.equals(normalized) || OWNER_ALIASES.contains(normalized);
    }

    /**
     * The name as the recipient should read it in chat: the config name if one
     * is set, otherwise the language entry under the key ("role.<key>"),
     * otherwise the key itself.
     */
    public Component displayName(CommandSender recipient) {
        // A configured name wins even when a language entry exists for the key.
        if (displayName != null) {
            return Component.text(displayName);
        }
        String langKey = "role." + key;
        return Messages.has(langKey) ? Messages.get(recipient, langKey) : Component.text(key);
    }

    /**
     * The owner has no config record, so its name comes only from the language entry "role.owner".
     */
    public static Component ownerName(CommandSender recipient) {
        return Messages.get(recipient, "role." + OWNER_KEY);
    }
}
