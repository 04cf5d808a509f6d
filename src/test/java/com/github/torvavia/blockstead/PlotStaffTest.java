/*
 * Covers the staff and console plot commands: remove, assign, unassign, reset, price and snapshot.
 * The run helper starts each session the same way: alice gets 500 money, and staff, who is an op,
 * creates plot_0 and plot_1. Destructive commands that restore a snapshot print a confirmation
 * prompt and act only when the same plot's command is repeated, as the look lines before and after
 * show. The tests also check refunds to the buyer, database and region cleanup, and the fallback
 * chain for prices.
 */
package com.github.torvavia.blockstead;

import static com.github.torvavia.blockstead.PlotCreateTest.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlotStaffTest {

    /**
     * Shared ending of every confirmation prompt. It is package-visible so that other tests can
     * build the expected text.
     */
    static final String CONFIRM = " Repeat the command within 30 seconds to confirm.";
    /**
     * %s takes the plot id, as in RESET_CONFIRM.formatted("plot_1").
     */
    static final String RESET_CONFIRM = "This restores %s and everything built on it is lost." + CONFIRM;

    /** staff creates plot_0 (10..25) and plot_1 (30..40); then the lines. */
    static List<String> run(TestServer server, String lines) {
        // Creating the plots in this order gives the 10..25 selection the id plot_0 and the 30..40
        // selection the id plot_1.
        return server.run("""
                join alice
                join staff op
                money alice 500
                sel staff 10 60 10 25 80 25
                staff /plot create
                sel staff 30 60 30 40 80 40
                staff /plot create
                """ + lines);
    }

    @Test
    void removeRefundsAndDeletesEverything() throws IOException {
        TestServer server = new TestServer();
        // alice bought plot_0 for $100.00, so removing it refunds her. plot_1 only gets a chest,
        // which the confirmed reset wipes.
        List<String> out = run(server, """
                alice /plot claim plot_0
                alice /plot remove plot_0
                /plot remove plot_0
                /plot remove plot_9 world
                staff /plot remove plot_0
                block 32 63 32 CHEST
                /plot remove plot_1 world reset
                look 32 63 32
                /plot remove plot_1 world reset
                look 32 63 32
                """);
        // alice cannot use remove at all. The console must give a world. The first remove with
        // reset only prompts, and the repeat deletes the plot.
        has(out, "[alice] Unknown or incomplete command: /plot remove plot_0",
                "[console] From the console, give the world of plot_0 too.",
                "[console] There is no plot plot_9 in world.",
                "[alice] $100.00 for plot_0 were refunded to you.", "[staff] plot_0 has been deleted.",
                "[console] " + RESET_CONFIRM.formatted("plot_1"), "[console] plot_1 has been deleted.");
        // The chest is still there after the prompt and gone after the confirmed remove, replaced
        // by grass.
        assertEquals(List.of("[look] world 32 63 32 CHEST", "[look] world 32 63 32 GRASS_BLOCK"),
                TestServer.seen(out, "[look]"));
        // Both WorldGuard regions are gone after removal.
        assertNull(PlotCreateTest.region(server, "plot_0"));
        assertNull(PlotCreateTest.region(server, "plot_1"));
        // Removing plot_0 also deletes its saved snapshot file.
        assertFalse(Files.exists(server.folder().resolve("plugins/Blockstead/snapshots/world/plot_0.schem")));
    }

    @Test
    void assignGivesFreePlotsToKnownPlayers() {
        TestServer server = new TestServer();
        // Assigning works only for players who have been on the server and only on unowned plots.
        // It also reaches alice while she is offline.
        List<String> out = run(server, """
                staff /plot assign plot_0 bob
                staff /plot assign plot_0 alice
                staff /plot assign plot_0 staff
                quit alice
                /plot assign plot_1 alice world
                /plot info plot_1 world
                """);
        has(out, "[staff] No player named bob has been on this server.",
                "[staff] plot_0 now belongs to alice.", "[alice] You were given the plot plot_0.",
                "[staff] plot_0 already has an owner.",
                "[console] plot_1 now belongs to alice.", "[console] Owners: alice");
    }

    @Test
    void unassignFreesAndRefundsOnce() {
        TestServer server = new TestServer();
        // The second unassign of each plot finds it already free. plot_1 was assigned, not bought,
        // so freeing it refunds nothing.
        List<String> out = run(server, """
                alice /plot claim plot_0
                staff /plot unassign plot_0
                staff /plot unassign plot_0
                staff /plot assign plot_1 alice
                block 32 63 32 CHEST
                staff /plot unassign plot_1 world reset
                staff /plot unassign plot_1 world reset
                look 32 63 32
                /plot info plot_1 world
                """);
        // With reset, unassigning plot_1 first prompts, then frees and restores the plot.
        // Afterwards plot_1 is for sale again at the default price.
        has(out, "[staff] plot_0 is free again.", "[staff] plot_0 is already free.",
                "[staff] " + RESET_CONFIRM.formatted("plot_1"),
                "[staff] plot_1 is free again and has been restored.",
                "[look] world 32 63 32 GRASS_BLOCK", "[console] plot_1 is free, price $100.00. Buy it with /plot claim.");
        // an assigned plot was not bought: nothing to refund
        assertEquals(List.of("[alice] $100.00 for plot_0 were refunded to you."),
                TestServer.seen(out, "[alice] $"));
    }

    @Test
    void resetRestoresAfterConfirmationOfThatPlot() {
        TestServer server = new TestServer();
        // A pending confirmation belongs to one plot. Asking about plot_1 replaces the pending
        // plot_0 confirmation, so the third reset of plot_0 only prompts again. The reset that
        // staff runs while standing on plot_0 then confirms it.
        List<String> out = run(server, """
                block 12 63 12 CHEST
                /plot reset
                staff /plot reset
                staff /plot reset plot_0
                staff /plot reset plot_1
                staff /plot reset plot_0
                look 12 63 12
                move staff 12 64 12
                staff /plot reset
                look 12 63 12
                """);
        has(out, "[console] From the console, give a plot id and a world.",
                "[staff] You are not standing on a plot.", "[staff] plot_0 has been restored.");
        // Exactly three prompts appear, one for each reset that did not confirm.
        assertEquals(List.of("[staff] " + RESET_CONFIRM.formatted("plot_0"), "[staff] " + RESET_CONFIRM.formatted("plot_1"),
                "[staff] " + RESET_CONFIRM.formatted("plot_0")), TestServer.seen(out, "[staff] This"));
        // The chest survives every prompt and is replaced by grass only after the confirmed reset.
        assertEquals(List.of("[look] world 12 63 12 CHEST", "[look] world 12 63 12 GRASS_BLOCK"),
                TestServer.seen(out, "[look]"));
    }

    @Test
    void priceSetAndCleared() {
        TestServer server = new TestServer();
        // The city created around plot_0 has its own price, so clearing plot_0's price later falls
        // back to the city price of $300.00 instead of the default $100.00. A price of 0 is
        // accepted, and a negative one is rejected when the argument is parsed.
        List<String> out = run(server, """
                staff /plot price plot_0 250
                /plot info plot_0 world
                staff /plot price plot_0 -5
                /plot price plot_0 5
                /plot price plot_0 none world
                sel staff 0 60 0 50 80 50
                staff /city create Oakvale
                staff /city price Oakvale 300
                staff /plot price plot_0 none
                /plot price plot_1 0 world
                """);
        has(out, "[staff] The price of plot_0 is now $250.00.",
                "[console] plot_0 is free, price $250.00. Buy it with /plot claim.",
                "[staff] Integer must not be less than 0, found -5",
                "[console] From the console, give the world of plot_0 too.",
                "[console] plot_0 has no own price any more; it costs $100.00.",
                "[staff] plot_0 has no own price any more; it costs $300.00.",
                "[console] The price of plot_1 is now $0.00.");
    }

    @Test
    void snapshotReplacementIsConfirmed() {
        TestServer server = new TestServer();
        // plot_0 already has a snapshot, so the first snapshot command only prompts and the repeat
        // saves the stone state. The reset then brings back stone, not the dirt placed after it.
        List<String> out = run(server, """
                block 12 63 12 CHEST
                staff /plot snapshot plot_0
                block 12 63 12 STONE
                staff /plot snapshot plot_0
                block 12 63 12 DIRT
                /plot reset plot_0 world
                /plot reset plot_0 world
                look 12 63 12
                """);
        has(out, "[staff] This replaces the saved snapshot of plot_0." + CONFIRM,
                "[staff] Snapshot of plot_0 saved.",
                "[INFO] [Blockstead] staff saved a snapshot of plot_0 in world");
        // Only one look line exists, after the confirmed reset.
        assertEquals(List.of("[look] world 12 63 12 STONE"), TestServer.seen(out, "[look]"));
    }

    @Test
    void withoutSnapshotNothingIsConfirmedOrChanged() throws IOException {
        TestServer server = new TestServer();
        // After alice's claim, plot_0's snapshot file exists and can be deleted.
        run(server, "alice /plot claim plot_0\n");
        Path snapshot = server.folder().resolve("plugins/Blockstead/snapshots/world/plot_0.schem");
        Files.delete(snapshot);
        // Without a snapshot, none of the reset, unassign and remove commands prompts or changes
        // anything. A new snapshot is saved at once, with no prompt.
        List<String> out = server.run("""
                /plot reset plot_0 world
                /plot unassign plot_0 world reset
                /plot remove plot_0 world reset
                /plot info plot_0 world
                /plot snapshot plot_0 world
                """);
        // The exact console transcript shows alice still owns the plot, so the remove did not go
        // through.
        assertEquals(List.of("[console] plot_0 has no snapshot to restore.", "[console] plot_0 has no snapshot to restore.",
                "[console] plot_0 has no snapshot to restore.", "[console] --- plot_0 (world) ---",
                "[console] Owners: alice", "[console] Price: $100.00 (default)", "[console] Snapshot: none",
                "[console] Snapshot of plot_0 saved."), TestServer.seen(out, "[console]"));
        // The snapshot command wrote the file again.
        assertTrue(Files.isRegularFile(snapshot));
    }
}
