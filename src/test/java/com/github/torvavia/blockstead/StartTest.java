/*
 * Checks the plugin's start and stop: writing the default config, opening the SQLite database and
 * loading currency through Vault, correcting invalid config values with warnings, and closing the
 * database on shutdown. Each test runs a fresh TestServer and inspects the log lines and the files
 * left in the plugin folder.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

    private static final String LOG = "[INFO] [Blockstead] ";
    /**
     * Every config warning starts with this prefix, so filtering on it collects only those
     * warnings.
     */
    private static final String WARN = "[WARNING] [Blockstead] config.yml: ";

    @Test
    void startWritesConfigAndOpensDatabase() {
        TestServer server = new TestServer();
        List<String> out = server.run("join alice\nalice /plot\n");
        String all = String.join("\n", out);
        // These are the defaults written on first start: price 100, plot priority 10, no default
        // flags, city priority 0, three city flags and three roles.
        assertTrue(out.contains(LOG + "Configuration loaded: plot price 100, plot priority 10, 0 default flags,"
                + " city priority 0, 3 city flags, roles [resident, builder, guest]"), all);
        assertTrue(out.contains(LOG + "Languages: [de, en], mode auto (client language), fallback 'en'"), all);
        assertTrue(out.contains(LOG + "Server currency through Vault: Economy"), all);
        assertTrue(out.contains("[alice] Welcome to the server, alice!"), all);
        assertTrue(out.contains("[alice] --- Plots ---"), all);
        assertTrue(server.folder().resolve("plugins/Blockstead/config.yml").toFile().isFile());
        assertTrue(server.folder().resolve("plugins/Blockstead/data.db").toFile().isFile());
    }

    @Test
    void badConfigValuesAreCorrectedWithWarnings() throws Exception {
        TestServer server = new TestServer();
        Path config = server.folder().resolve("plugins/Blockstead/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, """
                plots:
                  price: -5
                  default-flags: {pvp: deny, no-such-flag: allow, interact: deny, tnt: maybe}
                cities:
                  priority: 10
                roles:
                  Bad Role: {rights: [build]}
                  owner: {rights: [build]}
                  helper: {rights: [build, fly], aliases: [guest, hand]}
                  guest: {rights: [doors]}
                """);
        // The --no-economy option starts the server without an economy plugin behind Vault.
        List<String> out = server.run("", "--no-economy");
        // The warnings appear in this order. The negative price becomes 0. Of the flags, only pvp
        // survives: the unknown flag, the protection flag and the invalid value are dropped. City
        // priority 10 is lowered to 9. "Bad Role" and owner are refused as role keys. The fly
        // right and the alias guest, already a role name, are dropped from helper.
        assertEquals(List.of(
                WARN + "'plots.price' must not be negative, using 0.",
                WARN + "unknown WorldGuard flag 'no-such-flag' ignored.",
                WARN + "Flag 'interact' in plots.default-flags ignored – protection flags would lock out owners"
                        + " and members (or, on cities, open plots inside to strangers). WorldGuard keeps strangers"
                        + " out anyway. Please remove it from config.yml.",
                WARN + "invalid value 'maybe' for flag 'tnt' ignored (Expected allow or deny, got: maybe).",
                WARN + "'cities.priority' (10) must be lower than 'plots.priority' (10), using 9.",
                WARN + "role 'Bad Role' ignored (invalid, reserved or already used key).",
                WARN + "role 'owner' ignored (invalid, reserved or already used key).",
                WARN + "unknown right 'fly' in role 'helper' ignored.",
                WARN + "alias 'guest' of role 'helper' ignored (already used)."),
                out.stream().filter(l -> l.startsWith(WARN)).toList());
        // After the corrections, one default flag and two roles remain. The city flags keep their
        // default count.
        assertTrue(out.contains(LOG + "Configuration loaded: plot price 0, plot priority 10, 1 default flags,"
                + " city priority 9, 3 city flags, roles [helper, guest]"), String.join("\n", out));
        assertTrue(out.contains("[WARNING] [Blockstead] Vault is installed, but no economy plugin (e.g. EssentialsX)"
                + " is active – plots cannot be bought (staff can still assign them)."), String.join("\n", out));
    }

    @Test
    void stopClosesTheDatabase() {
        // With SQLite in WAL mode, a -wal file is left beside data.db while a connection is still
        // open. Its absence after the run shows the database was closed when the server stopped.
        TestServer server = new TestServer();
        server.run("join alice\n");
        Path folder = server.folder().resolve("plugins/Blockstead");
        assertTrue(Files.isRegularFile(folder.resolve("data.db")));
        assertFalse(Files.exists(folder.resolve("data.db-wal")));
    }
}
