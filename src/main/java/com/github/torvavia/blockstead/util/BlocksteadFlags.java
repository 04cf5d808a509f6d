package com.github.torvavia.blockstead.util;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.IntegerFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import java.util.logging.Logger;

/**
 * The Blockstead-specific WorldGuard flags, registered at startup. If a flag
 * name is already taken by another plugin with a compatible type, that flag is
 * reused instead of crashing the plugin start.
 */
public final class BlocksteadFlags {

    /** Display name of a plot. */
    public static StringFlag NAME;
    /** Price of a plot as a whole number. */
    public static IntegerFlag PRICE;
    /** Greeting when entering. */
    public static StringFlag GREETING;
    /** Farewell message when leaving. */
    public static StringFlag FAREWELL;

    private BlocksteadFlags() {
    }

    /**
     * The fields stay null until this runs, and any of them may still be null afterwards if its
     * name is taken by a flag of another type.
     */
    public static void registerAll(Logger log) {
        NAME = register(new StringFlag("blockstead-name"), StringFlag.class, log);
        PRICE = register(new IntegerFlag("blockstead-price"), IntegerFlag.class, log);
        GREETING = register(new StringFlag("blockstead-greeting"), StringFlag.class, log);
        FAREWELL = register(new StringFlag("blockstead-farewell"), StringFlag.class, log);
    }

    /**
     * Returns the newly registered flag, an existing one of the same type, or null.
     */
    public static <T extends Flag<?>> T register(T flag, Class<T> type, Logger log) {
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        try {
            registry.register(flag);
            return flag;
        } catch (FlagConflictException e) {
            // Reuse the already registered flag if its type fits
            Flag<?> existing = registry.get(flag.getName());
            // isInstance is false for null, so a conflict whose flag cannot be fetched also ends
            // in the error branch.
            if (type.isInstance(existing)) {
                return type.cast(existing);
            }
            log.severe("WorldGuard flag '" + flag.getName() + "' is already registered by another plugin with a "
                    + "different type. The Blockstead features using it are not available.");
            // Callers must check for null before using the flag.
            return null;
        }
    }
}
