/*
 * Checks how LuckPerms prefixes, suffixes and weights appear in chat, the tab list and scoreboard
 * teams, how the display config reshapes them, and that the display turns off with a warning when
 * LuckPerms is missing or too old.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class DisplayTest {

    @Test
    void prefixAndSuffixInChatTabListAndTeamsSortedByWeight() {
        // The \s keeps the prefix's trailing space, and the &c colour code never reaches the
        // output. The {prefix} inside the message stays literal, so placeholders are filled only
        // in the format.
        List<String> out = new TestServer().run("""
                join alice
                join bob
                lp alice prefix &c[Admin]\s
                lp alice suffix *
                lp alice weight 5
                lp bob weight 50
                alice chat hi {prefix}
                teams
                quit bob
                teams
                """);
        String all = String.join("\n", out);
        assertTrue(out.contains("[alice tab] [Admin] alice*"), all);
        assertEquals(List.of("[alice] [Admin] alice*: hi {prefix}", "[bob] [Admin] alice*: hi {prefix}",
                "[console] [Admin] alice*: hi {prefix}"),
                out.stream().filter(l -> l.endsWith(" hi {prefix}")).toList());
        // The team names match 9999 minus the weight: weight 5 gives bs_9994_alice and weight 50
        // gives bs_9949_bob, so the heavier player's team name sorts first. After bob quits, the
        // second listing holds only alice's team.
        assertEquals(List.of(
                "[team] bs_9949_bob entries=[bob] prefix= suffix=",
                "[team] bs_9994_alice entries=[alice] prefix=[Admin]  suffix=*",
                "[team] bs_9994_alice entries=[alice] prefix=[Admin]  suffix=*"), TestServer.seen(out, "[team]"));
    }

    /**
     * With sort-tab-by-weight false the team number stays 9999 despite weight 70, and the chat
     * format puts the suffix after the message, giving alice » hi!.
     */
    @Test
    void configuredFormatsAndNoSorting() throws Exception {
        TestServer server = new TestServer();
        Path config = server.folder().resolve("plugins/Blockstead/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, """
                display:
                  chat-format: '<gray>{name}</gray> » {message}{suffix}'
                  tab-format: '{name} {prefix}'
                  sort-tab-by-weight: false
                """);
        List<String> out = server.run("join alice\nlp alice prefix [Mod]\nlp alice weight 70\nlp alice suffix !\n"
                + "alice chat hi\nteams\n");
        assertTrue(out.contains("[alice tab] alice [Mod]"), String.join("\n", out));
        assertTrue(out.contains("[alice] alice » hi!"), String.join("\n", out));
        assertEquals(List.of("[team] bs_9999_alice entries=[alice] prefix=[Mod] suffix=!"),
                TestServer.seen(out, "[team]"));
    }

    /**
     * One TestServer runs three times with different LuckPerms setups. Without LuckPerms, or with
     * 5.5.10, chat keeps the plain <name> message form. 5.5.100 passes because versions compare
     * part by part as numbers: 100 exceeds 85, though as text it would sort first.
     */
    @Test
    void withoutOrWithTooOldLuckPermsDisplayIsOffWithWarning() {
        TestServer server = new TestServer();
        List<String> out = server.run("join alice\nalice chat hi\nteams\n", "--no-luckperms");
        assertTrue(out.contains("[WARNING] [Blockstead] LuckPerms is not installed – prefixes in chat and tab list"
                + " are disabled."), String.join("\n", out));
        assertTrue(out.contains("[alice] <alice> hi"), String.join("\n", out));
        assertEquals(List.of(), TestServer.seen(out, "[team]"));

        out = server.run("join alice\nlp alice prefix [Admin]\nalice chat hi\n", "--luckperms-version", "5.5.10");
        assertTrue(out.contains("[WARNING] [Blockstead] LuckPerms 5.5.10 is too old (at least 5.5.85) – prefixes"
                + " in chat and tab list are disabled."), String.join("\n", out));
        assertTrue(out.contains("[alice] <alice> hi"), String.join("\n", out));

        out = server.run("", "--luckperms-version", "5.5.100");
        assertTrue(out.contains("[INFO] [Blockstead] LuckPerms 5.5.100 found – prefixes in chat and tab list are"
                + " active."), String.join("\n", out));
    }
}
