package com.github.torvavia.blockstead.plots;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Polygonal2DRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.regions.ProtectedPolygonalRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plot snapshots: the blocks of a plot, kept through WorldEdit's clipboard API as one schematic
 * per world and plot under {@code snapshots/<world>/<plot id>.schem} in the data folder.
 */
public class SnapshotService {

    private static final ClipboardFormat FORMAT = BuiltInClipboardFormat.SPONGE_SCHEMATIC;

    private final File folder;

    public SnapshotService(File dataFolder) {
        this.folder = new File(dataFolder, "snapshots");
    }

    /**
     * Copies the plot's blocks – exactly its shape, so a polygon leaves its neighbours out – and
     * replaces any older snapshot of the plot.
     */
    public void save(Plot plot) throws IOException, WorldEditException {
        World world = BukkitAdapter.adapt(plot.world());
        Region region = toWorldEditRegion(world, plot.region());
        BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
        try (EditSession session = WorldEdit.getInstance().newEditSession(world)) {
            Operations.complete(new ForwardExtentCopy(session, region, clipboard, region.getMinimumPoint()));
        }
        File file = file(plot);
        Files.createDirectories(file.getParentFile().toPath());
        // Written next to the old file first, so a failed write keeps the previous snapshot.
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (ClipboardWriter writer = FORMAT.getWriter(new FileOutputStream(temp))) {
            writer.write(clipboard);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Puts the saved blocks back where they were copied from. */
    public void restore(Plot plot) throws IOException, WorldEditException {
        Clipboard clipboard;
        try (ClipboardReader reader = FORMAT.getReader(new FileInputStream(file(plot)))) {
            clipboard = reader.read();
        }
        try (EditSession session = WorldEdit.getInstance().newEditSession(BukkitAdapter.adapt(plot.world()))) {
            // The origin is where the copy started, so pasting there restores the blocks in place.
            Operations.complete(new ClipboardHolder(clipboard).createPaste(session)
                    .to(clipboard.getOrigin())
                    .build());
        }
    }

    public boolean hasSnapshot(Plot plot) {
        return file(plot).isFile();
    }

    /** Deleting a plot without a snapshot does nothing. */
    public void delete(Plot plot) {
        file(plot).delete();
    }

    private File file(Plot plot) {
        return new File(new File(folder, plot.world().getName()), plot.id() + ".schem");
    }

    /** Plots are cuboids or polygons; anything else is taken by its bounding box. */
    private static Region toWorldEditRegion(World world, ProtectedRegion region) {
        if (region instanceof ProtectedPolygonalRegion polygon) {
            return new Polygonal2DRegion(world, polygon.getPoints(),
                    region.getMinimumPoint().y(), region.getMaximumPoint().y());
        }
        return new CuboidRegion(world, region.getMinimumPoint(), region.getMaximumPoint());
    }
}
