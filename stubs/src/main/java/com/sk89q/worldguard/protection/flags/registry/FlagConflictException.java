// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.registry.FlagConflictException, a flag name already taken.
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends Exception {

    public FlagConflictException(String message) {
        super(message);
    }
}
