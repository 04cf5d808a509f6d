/*
 * Checks what the plugin does at startup beyond loading: backing up data and regions with
 * rotation, a one-time removal of legacy deny flags, consistency warnings about region overlaps
 * and orphaned database rows, and moving stored balances into the economy plugin. Between runs,
 * the tests edit the same server folder directly through the helpers, changing SQLite rows,
 * WorldGuard's regions.yml or config.yml, and then start the server again to read the logged
 * result.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class StartupChecksTest {

    private static final String LOG = "[INFO] [Blockstead] ";
    private static final String WARN = "[WARNING] [Blockstead] ";

    /**
     * Opens its own JDBC connection to data.db. It is called only between runs, so it never
     * competes with the plugin's connection.
     */
    private static void sql(TestServer server, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(
                "jdbc:sqlite:" + server.folder().resolve("plugins/Blockstead/data.db"));
                Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.executeUpdate(statement);
            }
        }
    }

    private static void regions(TestServer server, String... lines) throws Exception {
        Path file = server.folder().resolve("plugins/WorldGuard/worlds/world/regions.yml");
        Files.createDirectories(file.getParent());
        // Each line becomes one region entry, indented under the regions key. The file is
        // replaced, not appended to.
        Files.writeString(file, "regions:\n  " + String.join("\n  ", lines) + "\n");
    }

    private static void config(TestServer server, String from, String to) throws Exception {
        Path file = server.folder().resolve("plugins/Blockstead/config.yml");
        // A plain text replace. If the from text is absent, the file is written back unchanged.
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    private static List<String> folders(Path dir) throws Exception {
        try (Stream<Path> list = Files.list(dir)) {
            // Only directories count as backups. Names are sorted, so timestamp-named folders come
            // out oldest first.
            return list.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void startupBackupCopiesDataAndRegionsAndKeepsTheNewest() throws Exception {
        TestServer server = new TestServer();
        List<String> out = server.run("join staff op\nsel staff 10 60 10 25 80 25\nstaff /plot create\n");
        // In the first run no regions file exists yet, so the backup warns that regions are not
        // included.
        assertTrue(out.contains(WARN + "No WorldGuard region files found (does WorldGuard store regions in MySQL?)"
                + " – regions are not backed up, please back them up separately."), String.join("\n", out));
        Path backups = server.folder().resolve("plugins/Blockstead/backups");
        for (String old : folders(backups)) {
            // Deepest paths sort first in reverse order, so files are deleted before the folders
            // that hold them.
            Files.walk(backups.resolve(old)).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        // Two empty folders with early timestamp names act as old backups. notes.txt is a plain
        // file beside them.
        Files.createDirectories(backups.resolve("2000-01-01_00-00-00"));
        Files.createDirectories(backups.resolve("2000-01-02_00-00-00"));
        Files.writeString(backups.resolve("notes.txt"), "x");
        config(server, "keep: 10", "keep: 2");

        out = server.run("");
        List<String> created = TestServer.seen(out, LOG + "Backup created: Blockstead/backups/");
        assertEquals(1, created.size(), String.join("\n", out));
        // The 2 files are data.db and the world's regions.yml written when plot_0 was created.
        assertTrue(created.getFirst().endsWith(" (2 files)"), created.getFirst());
        // Takes the folder name that follows /backups/, up to the next space.
        String name = created.getFirst().replaceAll(".*/backups/(\\S+) .*", "$1");
        assertTrue(out.contains(LOG + "Old backup deleted: 2000-01-01_00-00-00"), String.join("\n", out));
        // With keep 2, the newest old folder and the new backup remain. The plain file is not
        // counted and is kept.
        assertEquals(List.of("2000-01-02_00-00-00", name), folders(backups));
        assertTrue(Files.isRegularFile(backups.resolve(name + "/data.db")));
        assertTrue(Files.readString(backups.resolve(name + "/worldguard/world/regions.yml")).contains("plot_0:"));
        assertTrue(Files.isRegularFile(backups.resolve("notes.txt")));

        config(server, "keep: 2", "keep: 0");
        server.run("");
        // With keep 0, exactly one folder, holding a data.db, is left.
        assertEquals(1, folders(backups).size());
        assertTrue(Files.isRegularFile(backups.resolve(folders(backups).getFirst() + "/data.db")));
    }

    @Test
    void legacyFlagFixRemovesDenyFlagsWithoutGroupOnPlotsOnce() throws Exception {
        TestServer server = new TestServer();
        // On plot_0, interact and chest-access are deny flags without a group flag, while lighter
        // has lighter-group and use is allow. spawn is not a plot.
        regions(server,
                "plot_0: {type: cuboid, min: [0, -64, 0], max: [15, 319, 15], priority: 10, flags: {interact: deny,"
                        + " chest-access: deny, lighter: deny, lighter-group: MEMBERS, use: allow}}",
                "spawn: {type: cuboid, min: [40, 0, 40], max: [50, 100, 50], priority: 5, flags: {interact: deny}}");
        List<String> out = server.run("");
        assertTrue(out.contains(LOG + "Legacy flag fix: plot_0 in world – removed: interact, chest-access"),
                String.join("\n", out));
        assertTrue(out.contains(LOG + "Legacy flag fix finished: 1 plot(s) changed."), String.join("\n", out));
        String saved = Files.readString(server.folder().resolve("plugins/WorldGuard/worlds/world/regions.yml"));
        // Only the two ungrouped deny flags are removed. When the file is saved again, the values
        // are written in upper case.
        assertTrue(saved.contains("flags: {lighter: DENY, lighter-group: MEMBERS, use: ALLOW}"), saved);
        // spawn keeps its interact deny, since only plots are touched.
        assertTrue(saved.contains("flags: {interact: DENY}"), saved);

        // This plot_0 has a fresh ungrouped deny flag, yet no fix is logged, so the fix does not
        // run again on a later start.
        regions(server, "plot_0: {type: cuboid, min: [0, -64, 0], max: [15, 319, 15], flags: {use: deny}}");
        out = server.run("");
        assertEquals(List.of(), TestServer.seen(out, LOG + "Legacy flag fix"));
    }

    @Test
    void consistencyCheckLogsOverlapsAndRowsOfMissingPlots() throws Exception {
        TestServer server = new TestServer();
        List<String> out = server.run("");
        assertTrue(out.contains(LOG + "Consistency check: no problematic plot overlaps."), String.join("\n", out));
        assertTrue(out.contains(LOG + "Consistency check: database matches the WorldGuard regions."));
        // plot_0 (0..15) and plot_1 (10..25) overlap each other. spawn overlaps plot_1 at the same
        // priority 10, while low (priority 9) overlaps both plots without complaint. city_a and
        // city_b overlap, and city_c stands apart at 81.
        regions(server,
                "plot_0: {type: cuboid, min: [0, -64, 0], max: [15, 319, 15], priority: 10}",
                "plot_1: {type: cuboid, min: [10, -64, 10], max: [25, 319, 25], priority: 10}",
                "spawn: {type: cuboid, min: [20, 0, 20], max: [30, 100, 30], priority: 10}",
                "low: {type: cuboid, min: [0, 0, 0], max: [30, 100, 30], priority: 9}",
                "city_a: {type: cuboid, min: [0, -64, 0], max: [50, 319, 50]}",
                "city_b: {type: cuboid, min: [40, -64, 40], max: [80, 319, 80]}",
                "city_c: {type: cuboid, min: [81, -64, 81], max: [90, 319, 90]}");
        String u = UUID.randomUUID().toString();
        // plot_0 exists and the gone world is not checked, so only plot_9's claim is reported.
        // plot_8's two role rows count as one entry.
        sql(server,
                "INSERT INTO plot_claims VALUES ('world', 'plot_9', '" + u + "', 100, 1)",
                "INSERT INTO plot_claims VALUES ('world', 'plot_0', '" + u + "', 100, 1)",
                "INSERT INTO plot_claims VALUES ('gone', 'plot_7', '" + u + "', 100, 1)",
                "INSERT INTO plot_roles VALUES ('world', 'plot_8', '" + u + "', 'guest')",
                "INSERT INTO plot_roles VALUES ('world', 'plot_8', '" + UUID.randomUUID() + "', 'guest')");
        out = server.run("");
        List<String> expected = List.of(
                WARN + "Consistency check: 2 overlap problem(s) (nothing was changed):",
                WARN + "  - plot_0 and plot_1 in world overlap – shrink or delete one of them",
                WARN + "  - spawn (10) overlaps plot_1 in world with a too high priority (plots: 10)",
                WARN + "Consistency check: 1 city overlap(s) (nothing was changed):",
                WARN + "  - cities a and b in world overlap – use /city redefine to separate them",
                WARN + "Consistency check: 2 entry/entries for plots that do not exist in WorldGuard"
                        + " (nothing was deleted):",
                WARN + "  - plot_claims: plot_9 in world",
                WARN + "  - plot_roles: plot_8 in world");
        // Matching "onsistency" catches the check's heading lines, and "  - " catches each listed
        // problem.
        assertEquals(expected, TestServer.seen(out, WARN).stream()
                .filter(l -> l.contains("onsistency") || l.contains("  - ")).toList());
    }

    @Test
    void balanceImportWaitsForEconomyHonoursTheSwitchAndMarksRows() throws Exception {
        TestServer server = new TestServer();
        server.run("join alice\njoin staff op\nsel staff 10 60 10 25 80 25\nstaff /plot create\n");
        // This is the name-based UUID that the server gives an offline-mode player called alice,
        // so her balance row matches her account.
        String alice = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8)).toString();
        String other = "00000000-0000-0000-0000-000000000001";
        // The third row already has an imported_at value, so only two balances wait for transfer.
        sql(server, "INSERT INTO accounts VALUES ('" + alice + "', 250, NULL)",
                "INSERT INTO accounts VALUES ('" + other + "', 40, NULL)",
                "INSERT INTO accounts VALUES ('" + UUID.randomUUID() + "', 999, 5)");

        // With no economy available, the two balances are kept for the next start.
        List<String> out = server.run("", "--no-economy");
        assertTrue(out.contains(WARN + "2 balance(s) from Blockstead 1.x are waiting to be transferred, but no"
                + " economy plugin is available through Vault. Trying again at the next start."),
                String.join("\n", out));
        config(server, "import-old-balances: true", "import-old-balances: false");
        // With import-old-balances set to false, nothing is transferred and the rows stay pending.
        out = server.run("");
        assertTrue(out.contains(LOG + "2 balance(s) from Blockstead 1.x are not transferred"
                + " (economy.import-old-balances: false)."), String.join("\n", out));

        config(server, "import-old-balances: false", "import-old-balances: true");
        out = server.run("join alice\nalice /plot claim plot_0\n");
        // Both rows are transferred. The account with no known player name is logged with its id
        // in place of the name.
        assertEquals(List.of(
                LOG + "Transferring 2 balance(s) from Blockstead 1.x to the economy plugin …",
                LOG + "Balance transferred: " + other + " (" + other + ") = 40",
                LOG + "Balance transferred: alice (" + alice + ") = 250",
                LOG + "Transfer finished: 2 of 2 account(s) transferred."),
                out.stream().filter(l -> l.contains("ransfer")).toList());
        // alice's imported 250 pays for the $100.00 plot, leaving 150.
        assertTrue(out.contains("[alice] You bought plot_0 for $100.00. Balance: $150.00"), String.join("\n", out));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:"
                + server.folder().resolve("plugins/Blockstead/data.db"));
                ResultSet r = c.createStatement().executeQuery(
                        "SELECT count(*) FROM accounts WHERE imported_at IS NULL")) {
            // Every imported row is now marked, which is why the next start below transfers
            // nothing.
            assertEquals(0, r.getInt(1));
        }
        out = server.run("");
        assertFalse(out.stream().anyMatch(l -> l.contains("ransfer")), String.join("\n", out));
    }
}
