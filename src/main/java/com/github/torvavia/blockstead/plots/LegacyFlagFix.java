/*
 * Makes a single pass over the plot regions of each loaded world that has a region manager. In
 * each plot it clears every listed protection flag that is set to DENY without a group flag. Each
 * changed world is saved once, and a timestamp is then stored under a meta key so later starts
 * return at once. If a save fails, the method stops without writing the marker, so the whole pass
 * repeats on the next start; worlds saved earlier then have no matching flags left.
 */
package com.github.torvavia.blockstead.plots;

import com.github.torvavia.blockstead.storage.Database;
import com.github.torvavia.blockstead.util.WorldGuardUtils;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * One-time cleanup: removes protection flags from plots that are set to deny
 * without a group flag. A marker in the database keeps it from running again
 * once it has finished.
 */
public final class LegacyFlagFix {

    private static final String META_KEY = "legacy-protection-flags-removed";

    /** Protection flags checked by the cleanup. */
    public static final List<StateFlag> PROTECTION_FLAGS = List.of(
            Flags.INTERACT, Flags.USE, Flags.CHEST_ACCESS,
            Flags.RIDE, Flags.PLACE_VEHICLE, Flags.DESTROY_VEHICLE, Flags.LIGHTER);

    private LegacyFlagFix() {
    }

    public static void runOnce(Database database, Logger log) {
        // Any non-null stored value counts as done; the value itself is not read.
        if (database.getMeta(META_KEY) != null) {
            return;
        }
        int changedRegions = 0;
        for (World world : Bukkit.getWorlds()) {
            RegionManager manager = WorldGuardUtils.getRegionManager(world);
            if (manager == null) {
                continue;
            }
            boolean worldChanged = false;
            for (ProtectedRegion region : manager.getRegions().values()) {
                // Only regions whose id carries the plot prefix are touched; city, spawn and other
                // regions keep their flags.
                if (!region.getId().startsWith(CreatePlot.PLOT_PREFIX)) {
                    continue;
                }
                StringBuilder removed = new StringBuilder();
                for (StateFlag flag : PROTECTION_FLAGS) {
                    // A DENY that has a group flag set is kept, since the group limits who the
                    // deny applies to.
                    if (region.getFlag(flag) == StateFlag.State.DENY
                            && region.getFlag(flag.getRegionGroupFlag()) == null) {
                        region.setFlag(flag, null); // null removes the flag
                        // The separator is added only from the second name on, giving a list like
                        // "a, b".
                        removed.append(removed.isEmpty() ? "" : ", ").append(flag.getName());
                    }
                }
                if (!removed.isEmpty()) {
                    log.info("Legacy flag fix: " + region.getId() + " in " + world.getName()
                            + " – removed: " + removed);
                    changedRegions++;
                    worldChanged = true;
                }
            }
            if (worldChanged) {
                try {
                    // Saves once per world, after all its regions have been processed, and only if
                    // at least one of them changed.
                    manager.saveChanges();
                } catch (StorageException e) {
                    log.severe("Legacy flag fix: could not save regions in "
                            + world.getName() + ": " + e.getMessage());
                    return; // do NOT set the marker, the next start will try again
                }
            }
        }
        // Stores the current time in milliseconds; only the presence of the key is checked on
        // later starts.
        database.setMeta(META_KEY, String.valueOf(System.currentTimeMillis()));
        log.info("Legacy flag fix finished: " + changedRegions + " plot(s) changed.");
    }
}
