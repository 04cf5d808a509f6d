// Stand-in for WorldEdit: com.sk89q.worldedit.function.operation.Operation, a task run in steps.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {

    /** Runs the next step; returns the operation still to run, or null when done. */
    Operation resume() throws WorldEditException;
}
