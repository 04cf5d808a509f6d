// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.RegionGroupFlag, the group flag of a state flag (e.g. use-group).
package com.sk89q.worldguard.protection.flags;

import java.util.Locale;

public class RegionGroupFlag extends Flag<RegionGroup> {

    public RegionGroupFlag(String name) {
        super(name);
    }

    /** members, owners, nonmembers, nonowners, everyone (or all), none; case and - or _ do not matter. */
    @Override
    public RegionGroup parseInput(FlagContext context) throws InvalidFlagFormat {
        RegionGroup group = unmarshal(context.getUserInput());
        if (group == null) {
            throw new InvalidFlagFormat("Not a group: " + context.getUserInput());
        }
        return group;
    }

    @Override
    public RegionGroup unmarshal(Object o) {
        if (o == null) {
            return null;
        }
        String key = o.toString().trim().toLowerCase(Locale.ROOT).replace("-", "").replace("_", "");
        if (key.equals("everyone")) {
            return RegionGroup.ALL;
        }
        for (RegionGroup group : RegionGroup.values()) {
            if (group.name().toLowerCase(Locale.ROOT).replace("_", "").equals(key)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public Object marshal(RegionGroup o) {
        return o.name();
    }
}
