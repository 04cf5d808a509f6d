// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.RegionGroup, whom a flag applies to.
package com.sk89q.worldguard.protection.flags;

public enum RegionGroup {
    MEMBERS, OWNERS, NON_MEMBERS, NON_OWNERS, ALL, NONE
}
