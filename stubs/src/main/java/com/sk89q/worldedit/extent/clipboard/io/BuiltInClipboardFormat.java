// Stand-in for WorldEdit: com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat; the stand-in's schematic is a text file.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Polygonal2DRegion;
import com.sk89q.worldedit.regions.Region;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Material;

/**
 * Text layout: {@code origin x y z}, then {@code cuboid x1 y1 z1 x2 y2 z2} or
 * {@code polygon minY maxY x,z x,z ...}, then the region's blocks in its iteration order as runs
 * {@code MATERIAL count}.
 */
public enum BuiltInClipboardFormat implements ClipboardFormat {
    SPONGE_SCHEMATIC;

    @Override
    public ClipboardReader getReader(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return new ClipboardReader() {
            @Override
            public Clipboard read() throws IOException {
                try {
                    String[] origin = fields(reader.readLine(), "origin");
                    String[] shape = reader.readLine().split(" ");
                    Region region;
                    if (shape[0].equals("cuboid")) {
                        region = new CuboidRegion(null, vector(shape, 1), vector(shape, 4));
                    } else if (shape[0].equals("polygon")) {
                        List<BlockVector2> points = new ArrayList<>();
                        for (int i = 3; i < shape.length; i++) {
                            String[] xz = shape[i].split(",");
                            points.add(BlockVector2.at(Integer.parseInt(xz[0]), Integer.parseInt(xz[1])));
                        }
                        region = new Polygonal2DRegion(null, points,
                                Integer.parseInt(shape[1]), Integer.parseInt(shape[2]));
                    } else {
                        throw new IOException("unknown region shape: " + shape[0]);
                    }
                    BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
                    clipboard.setOrigin(vector(origin, 1));
                    Iterator<BlockVector3> positions = region.iterator();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] run = line.split(" ");
                        Material block = Material.valueOf(run[0]);
                        for (int n = Integer.parseInt(run[1]); n > 0; n--) {
                            if (!positions.hasNext()) {
                                throw new IOException("more blocks than the region holds");
                            }
                            clipboard.setBlock(positions.next(), block);
                        }
                    }
                    if (positions.hasNext()) {
                        throw new IOException("fewer blocks than the region holds");
                    }
                    return clipboard;
                } catch (RuntimeException e) {
                    throw new IOException("not a readable schematic: " + e, e);
                }
            }

            @Override
            public void close() throws IOException {
                reader.close();
            }
        };
    }

    @Override
    public ClipboardWriter getWriter(OutputStream out) {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        return new ClipboardWriter() {
            @Override
            public void write(Clipboard clipboard) throws IOException {
                BlockVector3 origin = clipboard.getOrigin();
                writer.write("origin " + origin.x() + " " + origin.y() + " " + origin.z() + "\n");
                Region region = clipboard.getRegion();
                BlockVector3 min = region.getMinimumPoint();
                BlockVector3 max = region.getMaximumPoint();
                // The polygon itself is written, so reading the file back gives a
                // Polygonal2DRegion again. A real Sponge schematic stores only the bounding box,
                // so WorldEdit reads any saved clipboard back as a CuboidRegion, with air in the
                // box outside the polygon.
                if (region instanceof Polygonal2DRegion polygon) {
                    StringBuilder line = new StringBuilder("polygon " + min.y() + " " + max.y());
                    for (BlockVector2 point : polygon.getPoints()) {
                        line.append(' ').append(point.x()).append(',').append(point.z());
                    }
                    writer.write(line + "\n");
                } else {
                    writer.write("cuboid " + min.x() + " " + min.y() + " " + min.z() + " "
                            + max.x() + " " + max.y() + " " + max.z() + "\n");
                }
                Material current = null;
                long count = 0;
                for (BlockVector3 position : region) {
                    Material block = clipboard.getBlock(position);
                    if (block != current && count > 0) {
                        writer.write(current.name() + " " + count + "\n");
                        count = 0;
                    }
                    current = block;
                    count++;
                }
                if (count > 0) {
                    writer.write(current.name() + " " + count + "\n");
                }
                writer.flush();
            }

            @Override
            public void close() throws IOException {
                writer.close();
            }
        };
    }

    private static String[] fields(String line, String keyword) throws IOException {
        if (line == null || !line.startsWith(keyword + " ")) {
            throw new IOException("expected a line '" + keyword + " ...'");
        }
        return line.split(" ");
    }

    private static BlockVector3 vector(String[] fields, int start) {
        return BlockVector3.at(Integer.parseInt(fields[start]), Integer.parseInt(fields[start + 1]),
                Integer.parseInt(fields[start + 2]));
    }
}
