// Stand-in for WorldEdit: com.sk89q.worldedit.IncompleteRegionException, thrown when no complete selection exists.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {

    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
