/*
 * Checks the language each recipient gets a message in: the client locale in auto mode, one fixed
 * language for everyone, and single keys overridden by files in the plugin's lang folder, with
 * missing keys taken from the fallback. It also checks that configured languages without a file
 * are replaced. The server helper writes config.yml before the first run so the plugin reads it at
 * start. has only checks that each expected line appears somewhere in the output.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class LanguageTest {

    /**
     * Parent folders are created first because writeString fails when they are absent;
     * createDirectories leaves existing ones alone.
     */
    private static TestServer server(String config) throws Exception {
        TestServer server = new TestServer();
        Path file = server.folder().resolve("plugins/Blockstead/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
        return server;
    }

    private static void has(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + " missing in\n" + String.join("\n", out));
        }
    }

    @Test
    void eachPlayerGetsTheClientLanguage() {
        // A client with no locale and one on fr_FR both get English, since French has no file
        // here; de_AT is served by the German file. The console gets the fallback, English by
        // default.
        List<String> out = new TestServer().run("join alice\njoin bob de_DE\njoin carl de_AT\njoin dora fr_FR\n");
        has(out, "[alice] Welcome to the server, bob!", "[bob] Willkommen auf dem Server, bob!",
                "[console] Welcome to the server, bob!", "[bob] Mit /plot help findest und kaufst du ein Grundstück.",
                "[carl] Willkommen auf dem Server, carl!", "[dora] Welcome to the server, dora!");
    }

    @Test
    void fixedLanguageAppliesToEveryone() throws Exception {
        List<String> out = server("language: de\n").run("join alice\n");
        has(out, "[INFO] [Blockstead] Languages: [de, en], mode fixed 'de', fallback 'en'",
                "[alice] Willkommen auf dem Server, alice!", "[console] Willkommen auf dem Server, alice!");
    }

    @Test
    void ownFilesOverrideSingleKeysAndMissingKeysUseTheFallback() throws Exception {
        // With German as fallback, the own en.yml replaces only the new-player greeting, so the
        // help hint stays in the built-in English. fr.yml has only the quit line, so the French
        // player's greeting falls back to German while the quit notice is French. The console
        // follows the fallback throughout.
        TestServer server = server("fallback-language: de\n");
        Path lang = server.folder().resolve("plugins/Blockstead/lang");
        Files.createDirectories(lang);
        Files.writeString(lang.resolve("en.yml"), "join:\n  new: '<green>Hello <name>!'\n");
        Files.writeString(lang.resolve("fr.yml"), "quit: '<name> est parti.'\n");
        List<String> out = server.run("join alice\njoin dora fr_FR\nquit alice\n");
        has(out, "[INFO] [Blockstead] Languages: [de, en, fr], mode auto (client language), fallback 'de',"
                        + " own files: [en, fr]",
                "[alice] Hello alice!", "[alice] Type /plot help to find and buy a plot.",
                "[console] Willkommen auf dem Server, alice!", "[dora] Willkommen auf dem Server, dora!",
                "[dora] alice est parti.", "[console] alice ist gegangen.");
    }

    @Test
    void languagesWithoutFilesAreReplaced() throws Exception {
        TestServer server = server("language: xx\nfallback-language: de\n");
        List<String> out = server.run("join alice\n");
        has(out, "[WARNING] [Blockstead] config.yml: language 'xx' has no language file – using 'de'.",
                "[alice] Willkommen auf dem Server, alice!");
        // The next run reads the rewritten config.yml: the unknown fallback becomes en, so fr_FR
        // now gets English.
        Files.writeString(server.folder().resolve("plugins/Blockstead/config.yml"), "fallback-language: yy\n");
        out = server.run("join bob fr_FR\njoin carl de_DE\n");
        has(out, "[WARNING] [Blockstead] config.yml: fallback-language 'yy' has no language file – using 'en'.",
                "[bob] Welcome to the server, bob!", "[console] Welcome to the server, bob!",
                "[carl] Willkommen auf dem Server, carl!");
    }
}
