// Stand-in for WorldGuard: com.sk89q.worldguard.WorldGuard, the entry point to flags and regions.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {

    private static final WorldGuard INSTANCE = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry();
    /**
     * The platform exists from the start in this stub, whereas WorldGuard sets it when the plugin
     * enables and throws if it is asked for earlier.
     */
    private final WorldGuardPlatform platform = new WorldGuardPlatform();

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }
}
