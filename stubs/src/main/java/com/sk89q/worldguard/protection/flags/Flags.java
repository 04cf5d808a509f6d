// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.Flags, WorldGuard's own flags (those Blockstead's code and config.yml name).
package com.sk89q.worldguard.protection.flags;

/**
 * Only these flags exist here; WorldGuard's Flags declares many more.
 */
public final class Flags {

    public static final StateFlag BUILD = new StateFlag("build");
    public static final StateFlag INTERACT = new StateFlag("interact");
    public static final StateFlag BLOCK_BREAK = new StateFlag("block-break");
    public static final StateFlag BLOCK_PLACE = new StateFlag("block-place");
    public static final StateFlag USE = new StateFlag("use");
    public static final StateFlag CHEST_ACCESS = new StateFlag("chest-access");
    public static final StateFlag RIDE = new StateFlag("ride");
    public static final StateFlag PLACE_VEHICLE = new StateFlag("vehicle-place");
    public static final StateFlag DESTROY_VEHICLE = new StateFlag("vehicle-destroy");
    public static final StateFlag LIGHTER = new StateFlag("lighter");
    public static final StateFlag PVP = new StateFlag("pvp");
    public static final StateFlag CREEPER_EXPLOSION = new StateFlag("creeper-explosion");
    public static final StateFlag TNT = new StateFlag("tnt");
    public static final LocationFlag TELE_LOC = new LocationFlag("teleport");

    private Flags() {
    }
}
