/*
 * Tests /plot create from a WorldEdit selection. It checks the WorldGuard region written to
 * world's regions.yml, the snapshot file, height bounds, polygon shapes, overlap refusals and id
 * reuse. It also covers the configured priority and default flags, warnings for partial-height
 * plots and for higher-priority foreign regions, and which city a plot counts for. region reads
 * the saved YAML back with SnakeYAML, so the stored data is checked and not just the chat output.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class PlotCreateTest {

    static void has(List<String> out, String... lines) {
        for (String line : lines)
            assertTrue(out.contains(line), line + " missing in:\n" + String.join("\n", out));
    }

    /** The region's entry in world's regions.yml. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> region(TestServer server, String id) throws IOException {
        // Region files sit under the WorldGuard folder per world.
        Path file = server.folder().resolve("plugins/WorldGuard/worlds/world/regions.yml");
        Map<String, Object> root = new Yaml().load(Files.readString(file));
        // Returns null for an unknown id; a file without a regions key makes the chained get throw
        // a NullPointerException.
        return ((Map<String, Map<String, Object>>) root.get("regions")).get(id);
    }

    static List<String> warnings(List<String> out) {
        // Every warning shown to staff starts with this prefix, so an empty list means none
        // appeared.
        return TestServer.seen(out, "[staff] Warning");
    }

    @Test
    void createMakesFullHeightCuboidAndSavesSnapshot() throws IOException {
        TestServer server = new TestServer();
        List<String> out = server.run("""
                join staff op
                sel staff 10 60 10 25 80 25
                staff /plot create
                """);
        has(out, "[staff] Plot plot_0 created.", "[staff] Snapshot of plot_0 saved.",
                "[INFO] [Blockstead] Plot plot_0 in world world created by staff");
        assertEquals(List.of(), warnings(out));
        Map<String, Object> plot = region(server, "plot_0");
        // Without bottom or top the region spans the full world height, -64 to 319, ignoring the
        // selection's y of 60 to 80; priority 10 is the default.
        assertEquals(List.of(10, -64, 10), plot.get("min"));
        assertEquals(List.of(25, 319, 25), plot.get("max"));
        assertEquals(10, plot.get("priority"));
        assertTrue(Files.isRegularFile(server.folder().resolve("plugins/Blockstead/snapshots/world/plot_0.schem")));
    }

    @Test
    void heightsShapesOverlapsAndIds() throws IOException {
        TestServer server = new TestServer();
        // The first create fails with no selection; 0 to 400 exceeds the world, and bottom 20
        // above top 10 is refused. 60 to 70 becomes plot_0 and 71 to 80 stacks above it as plot_1;
        // a full-height create then overlaps both. top 59 alone gives -64 to 59. selection keeps
        // the polygon's 60 to 80. The triangle's bounding box covers 115,115, but x+z there is
        // 230, beyond the edge at 220, so plot_4 fits. Removing plot_1 frees its id for the last
        // create.
        List<String> out = server.run("""
                join staff op
                staff /plot create
                sel staff 10 60 10 25 80 25
                staff /plot create bottom 0 top 400
                staff /plot create top 10 bottom 20
                staff /plot create bottom 60 top 70
                staff /plot create top 80 bottom 71
                staff /plot create
                staff /plot create top 59
                poly staff 60 80 100,100 120,100 100,120
                staff /plot create selection
                sel staff 115 60 115 120 80 120
                staff /plot create
                /plot remove plot_1 world
                sel staff 200 60 200 210 80 210
                staff /plot create
                """);
        has(out, "[staff] Select an area with WorldEdit first (cuboid or polygon).",
                "[staff] Heights 0 to 400 do not fit the world (-64 to 319).",
                "[staff] Heights 20 to 10 do not fit the world (-64 to 319).",
                "[staff] The selection overlaps the plot(s) plot_0, plot_1.");
        // stacked plots do not overlap, a polygon keeps its shape, the freed id is used again
        assertEquals(List.of("[staff] Plot plot_0 created.", "[staff] Plot plot_1 created.",
                "[staff] Plot plot_2 created.", "[staff] Plot plot_3 created.", "[staff] Plot plot_4 created.",
                "[staff] Plot plot_1 created."), TestServer.seen(out, "[staff] Plot "));
        String warning = "[staff] Warning: the plot only covers heights %s and lies in no city;"
                + " above and below it nothing is protected.";
        // Only the four partial-height plots warn; full-height plots outside cities do not.
        assertEquals(List.of(warning.formatted("60 to 70"), warning.formatted("71 to 80"),
                warning.formatted("-64 to 59"), warning.formatted("60 to 80")), warnings(out));
        assertEquals(List.of(25, 70, 25), region(server, "plot_0").get("max"));
        Map<String, Object> polygon = region(server, "plot_3");
        assertEquals("polygon", polygon.get("type"));
        assertEquals(60, polygon.get("min-y"));
        assertEquals(80, polygon.get("max-y"));
    }

    @Test
    void defaultFlagsPriorityAndPriorityWarning() throws IOException {
        TestServer server = new TestServer();
        Path config = server.folder().resolve("plugins/Blockstead/config.yml");
        Path regions = server.folder().resolve("plugins/WorldGuard/worlds/world/regions.yml");
        Files.createDirectories(config.getParent());
        Files.createDirectories(regions.getParent());
        // The configured priority is 12 and pvp is denied by default. Two foreign regions with
        // priorities 12 and 11 cover the first plot's area.
        Files.writeString(config, "plots:\n  priority: 12\n  default-flags:\n    pvp: deny\n");
        String foreign = "  %s:\n    type: cuboid\n    min: [0, -64, 0]\n    max: [30, 319, 30]\n"
                + "    priority: %d\n    owners: []\n    members: []\n    flags: {}\n";
        Files.writeString(regions, "regions:\n" + foreign.formatted("spawn", 12) + foreign.formatted("low", 11));
        List<String> out = server.run("""
                join staff op
                sel staff 10 60 10 25 80 25
                staff /plot create
                sel staff 100 60 100 110 80 110
                staff /plot create
                """);
        has(out, "[staff] Plot plot_1 created.");
        // Only spawn is named, since only regions at or above the plot's priority of 12 override
        // it; low at 11 is ignored, and the warning does not stop creation.
        assertEquals(List.of("[staff] Warning: spawn (12) overlap the plot with a priority of at least 12 and override it."),
                warnings(out));
        assertEquals(12, region(server, "plot_0").get("priority"));
        assertEquals(12, region(server, "plot_1").get("priority"));
        // Flag values are stored in upper case, as 'deny' in the config becomes DENY.
        assertEquals(Map.of("pvp", "DENY"), region(server, "plot_0").get("flags"));
        assertEquals(Map.of("pvp", "DENY"), region(server, "plot_1").get("flags"));
    }

    @Test
    void plotsInCitiesAreNamed() {
        TestServer server = new TestServer();
        // Oakvale covers x 200 to 300 and Elmwood 301 to 400. plot_0 lies wholly in Oakvale.
        // plot_1 spans x 290 to 320: 11 of its columns lie in Oakvale and 20 in Elmwood.
        List<String> out = server.run("""
                join staff op
                sel staff 200 60 200 300 80 300
                staff /city create Oakvale
                sel staff 301 60 200 400 80 300
                staff /city create Elmwood
                sel staff 250 60 250 260 80 260
                staff /plot create bottom 60
                sel staff 290 60 250 320 80 260
                staff /plot create selection
                """);
        has(out, "[staff] Plot plot_0 created.", "[staff] The plot lies in the city Oakvale.",
                "[staff] Plot plot_1 created.",
                "[staff] The plot touches the cities Oakvale, Elmwood; it counts for Elmwood.");
        // Partial-height plots inside a city get no warning.
        assertEquals(List.of(), warnings(out));
    }
}
