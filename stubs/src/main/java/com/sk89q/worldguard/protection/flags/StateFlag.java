// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.StateFlag, an allow/deny flag with its group flag.
package com.sk89q.worldguard.protection.flags;

import java.util.Locale;

public class StateFlag extends Flag<StateFlag.State> {

    public enum State { ALLOW, DENY }

    private final RegionGroupFlag regionGroup;

    public StateFlag(String name) {
        super(name);
        this.regionGroup = new RegionGroupFlag(name + "-group");
    }

    /** The flag naming the group this flag's value applies to. */
    public RegionGroupFlag getRegionGroupFlag() {
        return regionGroup;
    }

    /** allow or deny, in any case. */
    @Override
    public State parseInput(FlagContext context) throws InvalidFlagFormat {
        State state = unmarshal(context.getUserInput());
        if (state == null) {
            throw new InvalidFlagFormat("Expected allow or deny, got: " + context.getUserInput());
        }
        return state;
    }

    @Override
    public State unmarshal(Object o) {
        if (o == null) {
            return null;
        }
        return switch (o.toString().trim().toLowerCase(Locale.ROOT)) {
            case "allow" -> State.ALLOW;
            case "deny" -> State.DENY;
            default -> null;
        };
    }

    @Override
    public Object marshal(State o) {
        return o.name();
    }
}
