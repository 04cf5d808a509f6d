// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.Flag, a named, typed region setting.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {

    private final String name;

    protected Flag(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** The value as typed in a command (or written in a config). */
    public abstract T parseInput(FlagContext context) throws InvalidFlagFormat;

    /** The stored form back to a value; null when it cannot be read. */
    public abstract T unmarshal(Object o);

    /** The value in its stored form. */
    public abstract Object marshal(T o);
}
