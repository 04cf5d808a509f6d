// Stand-in for WorldEdit: com.sk89q.worldedit.LocalSession, a player's WorldEdit session holding the selection.
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {

    private World selectionWorld;
    private Region selection;

    /** The world of the current selection, or null without one. */
    public World getSelectionWorld() {
        return selectionWorld;
    }

    /** The selection in that world; throws when there is none there. */
    public Region getSelection(World world) throws IncompleteRegionException {
        if (selection == null || world == null || !world.getName().equals(selectionWorld.getName())) {
            throw new IncompleteRegionException();
        }
        return selection;
    }

    /** Stand-in: what the player's wand (the server's sel and poly lines) selects. */
    public void setSelection(World world, Region region) {
        this.selectionWorld = world;
        this.selection = region;
    }
}
