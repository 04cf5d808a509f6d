// Stand-in for WorldEdit: com.sk89q.worldedit.function.operation.Operations, runs operations.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public final class Operations {

    private Operations() {
    }

    /** Runs the operation until it is done. */
    public static void complete(Operation operation) throws WorldEditException {
        while (operation != null) {
            operation = operation.resume();
        }
    }
}
