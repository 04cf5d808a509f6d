/*
 * Checks the /blockstead info lines and /announce: who may send it, what each receiver gets, and
 * how the config switches parts off.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class InfoAndAnnounceTest {

    @Test
    void blocksteadShowsVersionLicenceAndSource() {
        // Only the version and licence lines are compared, so other output from the join is
        // ignored.
        List<String> out = new TestServer().run("join alice\nalice /blockstead\n");
        assertEquals(List.of("[alice] Blockstead version 2.0.0",
                "[alice] Free software: you may use, change and share it under its license. Source:"
                        + " https://code.example/upstream/Blockstead (Original)"),
                out.stream().filter(l -> l.contains("Blockstead version") || l.contains("Source:")).toList());
    }

    @Test
    void announceBroadcastsWithPrefixTitleSoundAndLog() {
        List<String> out = new TestServer().run("""
                join alice
                join staff op
                alice /announce no
                staff /announce <red>Market opens</red> now
                """);
        // The eight lines right after the refusal must be the broadcast: chat for both players and
        // the console, a title and a bell sound for each player, then a log line keeping the raw
        // MiniMessage text.
        int refused = out.indexOf("[alice] Unknown or incomplete command: /announce no");
        assertEquals(List.of("[alice] [Server] Market opens now", "[staff] [Server] Market opens now",
                "[console] [Server] Market opens now", "[alice title] [Server] / Market opens now",
                "[staff title] [Server] / Market opens now", "[alice sound] minecraft:block.note_block.bell",
                "[staff sound] minecraft:block.note_block.bell",
                "[INFO] [Blockstead] Server message from staff: <red>Market opens</red> now"),
                out.subList(refused + 1, refused + 9), String.join("\n", out));
    }

    @Test
    void announceFollowsTheConfig() throws Exception {
        TestServer server = new TestServer();
        Path config = server.folder().resolve("plugins/Blockstead/config.yml");
        Files.createDirectories(config.getParent());
        // Inline YAML sets a new prefix and turns title and sound off; the perm line then grants
        // the plain player bs.announce without op.
        Files.writeString(config, "announce: {prefix: '<gold>News:</gold> ', title: false, sound: false}\n");
        List<String> out = server.run("join alice\nperm alice bs.announce true\nalice /announce Rain soon\n");
        assertEquals(List.of("[alice] News: Rain soon", "[console] News: Rain soon",
                "[INFO] [Blockstead] Server message from alice: Rain soon"),
                out.stream().filter(l -> l.contains("Rain")).toList());
        // With sound false, no sound lines appear at all.
        assertEquals(List.of(), TestServer.seen(out, "[alice sound]"));
    }
}
