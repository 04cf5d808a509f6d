/*
 * Checks what the plugin says when players join, quit and move. Joins show configured info lines
 * plus different welcomes for first and returning players. Quits use the plugin's own broadcast in
 * place of the server's line. Moves report entering and leaving WorldGuard regions, plots and
 * cities. Each test drives a TestServer with a script and inspects the printed lines; one server
 * can run several scripts, so known players, plots and files carry over between runs.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Join, quit and move listeners (jobs 41-43). */
class PlayerListenerTest {

    private static void has(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + " missing in:\n" + String.join("\n", out));
        }
    }

    /**
     * Returns the written path; parent folders are made first so files can go into plugin folders
     * that need not exist yet.
     */
    private static Path write(TestServer server, String file, String text) throws Exception {
        Path path = server.folder().resolve(file);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, text);
    }

    @Test
    void joinShowsTheInfoLinesAndTellsNewPlayersFromReturningOnes() throws Exception {
        TestServer server = new TestServer();
        // Starts from the shipped default config and swaps only its empty join-info list, so the
        // test depends on that exact text staying in the resource file.
        write(server, "plugins/Blockstead/config.yml", Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("join-info: []", "join-info: ['<gray>Rules: https://example.org/rules', '<gold>Have fun']"));
        // The player joins, quits and rejoins: the first join expects the info lines, then the
        // new-player welcome and help hint; the second expects the info lines and the return
        // notice.
        List<String> out = server.run("join staff\njoin alice\nquit alice\njoin alice\n");
        assertEquals(List.of("[alice] Rules: https://example.org/rules", "[alice] Have fun",
                "[alice] Welcome to the server, alice!", "[alice] Type /plot help to find and buy a plot.",
                "[alice] Rules: https://example.org/rules", "[alice] Have fun", "[alice] alice is back."),
                TestServer.seen(out, "[alice] ").stream().filter(line -> !line.contains("left")).toList());
        has(out, "[staff] Welcome to the server, alice!", "[console] Welcome to the server, alice!",
                "[staff] alice is back.", "[console] alice is back.");
        assertFalse(out.stream().anyMatch(line -> line.contains("joined the game")), String.join("\n", out));
    }

    @Test
    void quitIsBroadcastInPlaceOfTheServersLine() {
        List<String> out = new TestServer().run("join staff\njoin alice\nquit alice\n");
        has(out, "[staff] alice left.", "[console] alice left.");
        assertFalse(out.stream().anyMatch(line -> line.contains("left the game")), String.join("\n", out));
    }

    @Test
    void movingTellsOfRegionsPlotsAndCitiesEnteredAndLeft() throws Exception {
        TestServer server = new TestServer();
        // Template for one full-height WorldGuard cuboid; formatted fills in the id, min x and z,
        // max x and z, and the region-name flag.
        String region = """
                  %s:
                    type: cuboid
                    min: [%d, -64, %d]
                    max: [%d, 319, %d]
                    priority: 0
                    owners: []
                    members: []
                    flags: {region-name: '%s'}
                """;
        write(server, "plugins/WorldGuard/worlds/world/regions.yml", "regions:\n"
                + region.formatted("market", 60, 60, 65, 65, "Market Square")
                + region.formatted("garden", 70, 70, 75, 75, "Du betrittst das Grundstück garden"));
        List<String> out = server.run("""
                join staff op
                join alice
                sel staff 0 60 0 50 80 50
                staff /city create Oakvale
                sel staff 10 60 10 25 80 25
                staff /plot create
                move alice 12 64 12
                move alice 13 64 12
                move alice 30 64 30
                move alice 62 64 62
                move alice 72 64 72
                move alice 100 64 100
                """);
        // The city spans x and z 0 to 50 and the plot 10 to 25. So 12,12 enters both, plot before
        // city; 13,12 stays inside and prints nothing; 30,30 leaves only the plot; 62,62 enters
        // the market and leaves the city; 72,72 enters the garden before the leave notice for the
        // market; 100,100 leaves the garden.
        List<String> seen = TestServer.seen(out, "[alice] ");
        // subList skips the first two lines, the new-player welcome and help hint from the join.
        assertEquals(List.of("[alice] You enter the plot plot_0.", "[alice] Welcome to Oakvale!",
                "[alice] You leave the plot plot_0.", "[alice] Market Square", "[alice] You leave Oakvale.",
                "[alice] You enter garden.", "[alice] You leave market.", "[alice] You leave garden."),
                seen.subList(2, seen.size()), String.join("\n", out));

        // Joining inside the city counts as being in it already: no greeting on the next step.
        out = server.run("join alice\nmove alice 1 64 1\nmove alice 100 64 100\n");
        seen = TestServer.seen(out, "[alice] ");
        assertEquals(List.of("[alice] alice is back.", "[alice] You leave Oakvale."), seen);
    }
}
