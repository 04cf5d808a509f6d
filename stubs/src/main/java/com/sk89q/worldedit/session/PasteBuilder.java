// Stand-in for WorldEdit: com.sk89q.worldedit.session.PasteBuilder, builds the operation that pastes a clipboard.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class PasteBuilder {

    private final Clipboard clipboard;
    private final Extent target;
    private BlockVector3 to = BlockVector3.ZERO;

    PasteBuilder(Clipboard clipboard, Extent target) {
        this.clipboard = clipboard;
        this.target = target;
    }

    /** Where the clipboard's origin goes. */
    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public Operation build() {
        BlockVector3 regionMin = clipboard.getRegion().getMinimumPoint();
        return new ForwardExtentCopy(clipboard, clipboard.getRegion(), target,
                to.add(regionMin.subtract(clipboard.getOrigin())));
    }
}
