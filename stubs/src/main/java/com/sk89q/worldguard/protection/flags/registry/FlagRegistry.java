// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.registry.FlagRegistry, the flags known by name.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlagRegistry {

    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();

    /** Starts with WorldGuard's own flags, the constants of {@link Flags}. */
    public FlagRegistry() {
        for (Field field : Flags.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Flag.class.isAssignableFrom(field.getType())) {
                try {
                    register((Flag<?>) field.get(null));
                } catch (IllegalAccessException | FlagConflictException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Names ignore case; a name that is already taken is refused. */
    public void register(Flag<?> flag) throws FlagConflictException {
        if (flags.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag) != null) {
            throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        }
    }

    public Flag<?> get(String name) {
        return flags.get(name.toLowerCase(Locale.ROOT));
    }
}
