/*
 * Runs scripted console sessions on a fresh TestServer and checks the tab completions that the
 * plugin prints for plot and city subcommands. Each test sends its join, sel, command and move
 * lines in one run, keeps only the completion lines through completions() and compares them, in
 * order, with a fixed list. The expected lists fix which ids, names, roles, worlds and keywords
 * each argument offers, and how a typed prefix narrows them.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TabCompletionTest {

    @Test
    void plotIdsFollowEachSubcommandsFilterAndWorld() {
        TestServer server = new TestServer();
        // Text blocks strip trailing spaces, so each \s keeps the space after a tab request's last
        // word; the request then completes an empty next word instead of the word itself.
        List<String> out = server.run("""
                join alice
                join staff op
                sel staff 10 60 10 25 80 25
                staff /plot create
                sel staff 30 60 30 40 80 40
                staff /plot create
                sel staff 50 60 50 60 80 60
                staff /plot create
                staff /plot assign plot_1 alice
                alice tab /plot claim\s
                alice tab /plot claim plot_2
                alice tab /plot unclaim\s
                alice tab /plot trust staff guest\s
                staff tab /plot unassign\s
                staff tab /plot remove\s
                alice tab /plot\s
                move alice 500 65 500 world_nether
                alice tab /plot claim\s
                """);
        // Claim offers plot_0 and plot_2 but not plot_1, which was assigned to alice, and the
        // prefix plot_2 narrows the list to one id. After alice moves into world_nether, the same
        // request gives an empty list.
        assertEquals(List.of("[alice completions] plot_0, plot_2", "[alice completions] plot_2",
                "[alice completions] plot_1, reset", "[alice completions] plot_1",
                "[staff completions] plot_1", "[staff completions] plot_0, plot_1, plot_2",
                "[alice completions] claim, free, help, home, info, list, trust, unclaim, untrust",
                "[alice completions]"), completions(out));
    }

    /**
     * Uses contains rather than startsWith, and the pattern ends at the bracket, so an empty
     * result such as "[alice completions]" is still kept.
     */
    private static List<String> completions(List<String> out) {
        return out.stream().filter(line -> line.contains(" completions]")).toList();
    }

    @Test
    void namesRolesAndWorlds() {
        TestServer server = new TestServer();
        List<String> out = server.run("""
                join alice
                join staff op
                join Bob
                sel staff 10 60 10 25 80 25
                staff /plot create
                alice tab /plot trust\s
                alice tab /plot trust b
                alice tab /plot trust Bob\s
                alice tab /plot trust Bob b
                staff tab /plot remove plot_0\s
                staff tab /plot remove plot_0 WORLD_
                staff tab /plot price plot_0\s
                """);
        // The prefixes b and WORLD_ match Bob and world_nether, so matching ignores case, while
        // names keep their own case and are listed as alice, Bob, staff.
        assertEquals(List.of("[alice completions] alice, Bob, staff", "[alice completions] Bob",
                "[alice completions] builder, guest, owner, resident", "[alice completions] builder",
                "[staff completions] reset, world, world_nether", "[staff completions] world_nether",
                "[staff completions] none"), completions(out));
    }

    @Test
    void citiesBuildersAndGreetingKeywords() {
        TestServer server = new TestServer();
        List<String> out = server.run("""
                join alice
                join staff op
                join Bob
                sel staff 100 60 100 150 80 150
                staff /city create Oakvale
                sel staff 200 60 200 250 80 250
                staff /city create Oakdale
                staff /city trust Oakvale alice
                staff /city trust Oakvale Bob
                staff tab /city info\s
                staff tab /city info oakv
                staff tab /city untrust Oakvale\s
                staff tab /city untrust Oakvale b
                staff tab /city untrust Oakdale\s
                staff tab /city greeting Oakvale\s
                staff tab /city greeting Oakvale O
                staff tab /city farewell Oakvale d
                """);
        // Untrust on Oakdale, where nobody was trusted, gives an empty line, and the greeting
        // prefix O narrows default and off to off.
        assertEquals(List.of("[staff completions] Oakdale, Oakvale", "[staff completions] Oakvale",
                "[staff completions] alice, Bob", "[staff completions] Bob", "[staff completions]",
                "[staff completions] default, off", "[staff completions] off", "[staff completions] default"),
                completions(out));
    }
}
