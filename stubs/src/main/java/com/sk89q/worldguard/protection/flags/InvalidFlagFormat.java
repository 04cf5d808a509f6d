// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.InvalidFlagFormat, a flag value that cannot be parsed.
package com.sk89q.worldguard.protection.flags;

public class InvalidFlagFormat extends Exception {

    public InvalidFlagFormat(String message) {
        super(message);
    }
}
