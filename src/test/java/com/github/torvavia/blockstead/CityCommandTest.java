/*
 * Runs scripted /city sessions through TestServer and checks the printed lines, each tagged with
 * the player or console that received them. A script mixes harness lines such as join, sel, poly,
 * move and money with commands sent as a player, or as the console when no name is given. Most
 * tests start from CITY and add to it, so its coordinates are the reference for the areas below.
 * Each assertion demands either a line anywhere, an exact ordered list of filtered lines, or that
 * a line is absent.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /city (jobs 25-37). */
class CityCommandTest {

    /** Oakvale spans x/z 0..50 at full height; plot_0 (x/z 10..25) lies inside it. */
    private static final String CITY = """
            join staff op
            join alice
            sel staff 0 60 0 50 80 50
            staff /city create Oakvale
            sel staff 10 60 10 25 80 25
            staff /plot create
            """;

    /**
     * Builds a new TestServer for every script and returns everything it printed, in order.
     */
    private static List<String> run(String lines) {
        return new TestServer().run(lines);
    }

    /**
     * Checks presence only, not order or count; a miss puts the whole output into the failure
     * message.
     */
    private static void has(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + " missing in:\n" + String.join("\n", out));
        }
    }

    /** The last n printed lines that start with the prefix. */
    private static List<String> last(List<String> out, String prefix, int n) {
        // Clamping the start at 0 keeps short lists whole: with 3 matching lines and n = 4, all 3
        // come back instead of an exception.
        List<String> lines = TestServer.seen(out, prefix);
        return lines.subList(Math.max(0, lines.size() - n), lines.size());
    }

    private static List<String> seen(List<String> out, String prefix, String part) {
        // Output order is kept, so an assertEquals on the result also checks the sequence of the
        // matching lines.
        return TestServer.seen(out, prefix).stream().filter(line -> line.contains(part)).toList();
    }

    /**
     * A bare /city from the plain player also prints the help header, and that player sees just
     * four subcommands.
     */
    @Test
    void helpListsOnlyTheSubcommandsTheSenderMayUse() {
        List<String> out = run("join staff op\njoin alice\nalice /city\nstaff /city help\n");
        has(out, "[alice] --- Cities ---", "[staff] --- Cities ---",
                "[staff] /city untrust <city> <name> - stop a player building");
        assertEquals(List.of("[alice] /city list - all cities", "[alice] /city info [city] - details of a city",
                "[alice] /city teleport <city> - to a city", "[alice] /city free <city> [page] - free plots of a city"),
                TestServer.seen(out, "[alice] /city"));
        // The header starts with --- rather than /city, so the 14 are subcommand lines only;
        // adding or hiding an op subcommand changes this count.
        assertEquals(14, TestServer.seen(out, "[staff] /city").size());
    }

    /**
     * plot_1 spans x 45 to 60: six columns (45..50) lie in Oakvale and ten (51..60) in elm, so it
     * counts only for elm, which then shows 0 free after the assignment. elm is listed before
     * Oakvale although e follows O in plain character order, so sorting ignores case.
     */
    @Test
    void listCountsEachPlotForTheCityHoldingMostOfItSortedByName() {
        List<String> out = run("""
                join staff op
                /city list
                sel staff 0 60 0 50 80 50
                staff /city create Oakvale
                sel staff 51 60 0 100 80 50
                staff /city create elm
                sel staff 10 60 10 25 80 25
                staff /plot create
                sel staff 45 60 10 60 80 20
                staff /plot create
                staff /plot assign plot_1 staff
                /city list
                """);
        // The first list ran before any city existed, so its message is the first of the last four
        // console lines.
        assertEquals(List.of("[console] There are no cities yet.", "[console] Cities (2):",
                "[console] elm in world: 1 plots, 0 free, $100.00 each",
                "[console] Oakvale in world: 1 plots, 1 free, $100.00 each"),
                last(out, "[console] ", 4));
    }

    /**
     * The plain player starts inside Oakvale, so a bare /city info finds the city there; after
     * moving to 100,64,100 it asks for a name, and an unknown name lists the existing cities. The
     * lowercase oakvale still finds the city, and the console gets the staff details but no
     * teleport line.
     */
    @Test
    void infoShowsTheCityHereOrByNameWithStaffDetails() {
        List<String> out = run(CITY + """
                alice /city info
                staff /city info oakvale
                /city info Oakvale
                /city info
                move alice 100 64 100
                alice /city info
                alice /city info Nowhere
                """);
        assertEquals(List.of("[alice] --- Oakvale (world) ---", "[alice] Plots: 1, free: 1",
                "[alice] Plot price: $100.00 (default)", "[alice] [Teleport] /city teleport Oakvale",
                "[alice] [Free plots] /city free Oakvale", "[alice] You are not in a city. Add the name of a city.",
                "[alice] Unknown city Nowhere. Cities: Oakvale"),
                last(out, "[alice] ", 7));
        has(out, "[staff] --- Oakvale (world) ---", "[staff] Builders: none",
                "[staff] Spawn: none (a free spot is used)", "[staff] Greeting: default", "[staff] Farewell: default",
                "[console] Farewell: default", "[console] From the console, name a city.");
        assertFalse(out.contains("[console] [Teleport] /city teleport Oakvale"));
    }

    /**
     * plot_0 spans 10..25, counted inclusively as 16×16; the second plot at 100..105 lies outside
     * Oakvale and is never listed. With a single page, page 2 is refused, and once plot_0 is
     * assigned none is free.
     */
    @Test
    void freeListsTheCitysFreePlotsWithinThePages() {
        List<String> out = run(CITY + """
                sel staff 100 60 100 105 80 105
                staff /plot create
                alice /city free Oakvale
                alice /city free Oakvale 2
                staff /plot assign plot_0 alice
                alice /city free Oakvale
                """);
        assertEquals(List.of("[alice] Free plots: 1 (page 1/1)", "[alice] plot_0 Oakvale, world, 16×16, $100.00",
                "[alice] There is no page 2; there are 1.", "[alice] You were given the plot plot_0.",
                "[alice] There are no free plots."), last(out, "[alice] ", 5));
    }

    /**
     * plot_1 (30..35, so 6×6) is free and plot_0 is taken; the status filter and page narrow the
     * list, while the header still counts both plots. The plain player lacks access, so the
     * subcommand is unknown to them.
     */
    @Test
    void plotsListsTheCitysPlotsByStatusForStaffOnly() {
        List<String> out = run(CITY + """
                sel staff 30 60 10 35 80 15
                staff /plot create
                staff /plot assign plot_0 alice
                staff /city plots Oakvale taken
                staff /city plots Oakvale free 1
                staff /city plots Oakvale
                alice /city plots Oakvale
                """);
        String header = "[staff] Plots: 2, free 1 (page 1/1)";
        String taken = "[staff] plot_0 Oakvale, world, 16×16, owners: alice";
        String free = "[staff] plot_1 Oakvale, world, 6×6, free";
        // Keeping headers and plot lines gives three runs: taken only, free only, then both with
        // the taken plot first.
        assertEquals(List.of(header, taken, header, free, header, taken, free), TestServer.seen(out, "[staff] ")
                .stream().filter(line -> line.startsWith("[staff] Plots:") || line.contains(", world, ")).toList());
        has(out, "[alice] Unknown or incomplete command: /city plots Oakvale");
    }

    /**
     * tp works as teleport. The plain player's second teleport falls within the cooldown and is
     * refused, and the city Sky, limited to heights 200 to 210, offers the op no safe spot.
     */
    @Test
    void teleportFindsASpotOffThePlotsWithACooldown() {
        List<String> out = run(CITY + """
                alice /city tp Nowhere
                alice /city teleport Oakvale
                alice /city tp Oakvale
                /city tp Oakvale
                sel staff 200 200 200 210 210 210
                staff /city create Sky bottom 200 top 210
                staff /city tp Sky
                """);
        // The prefix has no closing bracket, so it also takes the [alice teleport] line that
        // records where the player landed.
        assertEquals(List.of("[alice] Unknown city Nowhere. Cities: Oakvale", "[alice teleport] world 24.5 64 26.5",
                "[alice] Teleported to Oakvale.", "[alice] Please wait a moment before teleporting again."),
                last(out, "[alice", 4));
        has(out, "[console] Only players can use this command.", "[staff] There is no safe spot in Sky.");
    }

    /**
     * The spawn is set at 5,64,40, inside Oakvale but off plot_0, and the op then lands exactly
     * there; from 100,64,100, outside the city, setting fails. The console may clear the spawn
     * with none, after which teleports go back to the same free spot as in the teleport test.
     */
    @Test
    void setspawnSetsAndClearsTheTeleportPoint() {
        List<String> out = run(CITY + """
                move staff 5 64 40
                staff /city setspawn Oakvale
                staff /city tp Oakvale
                staff /city info Oakvale
                move staff 100 64 100
                staff /city setspawn Oakvale
                /city setspawn Oakvale
                /city setspawn Oakvale none
                staff /city tp Oakvale
                """);
        has(out, "[staff] Spawn of Oakvale set.", "[staff teleport] world 5 64 40", "[staff] Spawn: set",
                "[staff] Stand inside Oakvale to set its spawn.", "[console] Only players can use this command.",
                "[console] Spawn of Oakvale removed.", "[staff teleport] world 24.5 64 26.5");
    }

    /**
     * The first create has no selection yet. plot_0 exists before the city, so the city that
     * covers it reports 1 plot. A top of 400 with the bottom left at -64 is refused, while the
     * selection keyword keeps the heights 60 to 80 that the console's info shows. OAKVALE clashes
     * with Oakvale regardless of case, and the polygon for Elm overlaps Oakvale.
     */
    @Test
    void createMakesACityFromTheSelectionUnlessRefused() throws Exception {
        TestServer server = new TestServer();
        List<String> out = server.run("""
                join staff op
                staff /city create Oakvale
                sel staff 10 60 10 25 80 25
                staff /plot create
                sel staff 0 60 0 50 80 50
                staff /city create Bad.Name
                staff /city create Oakvale top 400
                staff /city create Oakvale selection
                staff /city create OAKVALE
                poly staff 0 100 40,40 60,40 60,60
                staff /city create Elm
                /city info Oakvale
                """);
        has(out, "[staff] Select an area with WorldEdit first (cuboid or polygon).",
                "[staff] Bad.Name is not a valid city name (1 to 32 letters, digits, _ or -).",
                "[staff] Heights -64 to 400 do not fit the world (-64 to 319).",
                "[staff] City Oakvale created with 1 plot(s).",
                "[staff] Set its teleport point with /city setspawn Oakvale.",
                "[staff] The city OAKVALE already exists.", "[staff] The selection overlaps the cities Oakvale.");
        has(out, "[console] Height: 60 to 80", "[INFO] [Blockstead] City Oakvale in world world created by staff");
        // The city is also saved as a WorldGuard region under the server folder, with the id
        // city_oakvale built from the lowercased name and pvp denied.
        String regions = java.nio.file.Files.readString(
                server.folder().resolve("plugins/WorldGuard/worlds/world/regions.yml"));
        assertTrue(regions.contains("city_oakvale") && regions.contains("pvp: DENY"), regions);
    }

    /**
     * Shrinking Oakvale to 0..30 keeps plot_0 (10..25) and the builder list but drops the spawn at
     * z 40, which is now outside. Growing it to 0..110 would reach Elm at 100..120 and is refused,
     * a selection in world_nether cannot redefine a city in world, and the console is refused
     * outright.
     */
    @Test
    void redefineKeepsTheCitysDataAndDropsASpawnOutside() {
        List<String> out = run(CITY + """
                staff /city trust Oakvale alice
                move staff 5 64 40
                staff /city setspawn Oakvale
                sel staff 100 60 100 120 80 120
                staff /city create Elm
                sel staff 0 60 0 30 80 30
                staff /city redefine Oakvale bottom 60 top 80
                staff /city info Oakvale
                sel staff 0 60 0 110 80 110
                staff /city redefine Oakvale
                move staff 5 64 5 world_nether
                sel staff 0 60 0 10 80 10
                staff /city redefine Oakvale
                /city redefine Oakvale
                """);
        has(out, "[staff] The spawn of Oakvale was outside the new area and has been removed.",
                "[staff] City Oakvale redefined, now with 1 plot(s).", "[staff] --- Oakvale (world) ---",
                "[staff] Height: 60 to 80", "[staff] Builders: alice", "[staff] Spawn: none (a free spot is used)",
                "[staff] The selection overlaps the cities Elm.",
                "[staff] Oakvale lies in world; select its new area there.",
                "[console] Only players can use this command.");
    }

    /**
     * The first remove only asks for confirmation, a remove of Elm asks for that city instead, and
     * the next Oakvale remove asks again. The console's remove in between leaves the op's pending
     * request alone, so the op's following remove deletes Oakvale, while plot_0 survives it.
     */
    @Test
    void removeNeedsTheSameSenderToRepeatTheSameCity() {
        List<String> out = run(CITY + """
                sel staff 100 60 100 120 80 120
                staff /city create Elm
                staff /city remove Oakvale
                staff /city remove Elm
                staff /city remove Oakvale
                /city remove Oakvale
                staff /city remove Oakvale
                /city remove Oakvale
                /city list
                /plot info plot_0 world
                """);
        String confirm = "[staff] This deletes the city Oakvale (its plots stay). Repeat the command within 30 seconds"
                + " to confirm.";
        // Only the op's lines that mention delete, in order: three requests, then the deletion.
        assertEquals(List.of(confirm, confirm.replace("Oakvale", "Elm"), confirm, "[staff] City Oakvale deleted."),
                seen(out, "[staff] ", "delete"));
        has(out, "[console] Unknown city Oakvale. Cities: Elm", "[console] Cities (1):",
                "[console] --- plot_0 (world) ---");
    }

    /**
     * The plain player has 500, so claiming plot_0 at the city price of 250 leaves 500 - 250 =
     * 250. none brings back the $100.00 default, and -5 fails the argument's lower bound.
     */
    @Test
    void priceSetsTheCitysPlotPriceUntilNone() {
        List<String> out = run(CITY + """
                money alice 500
                staff /city price Oakvale 250
                alice /city info
                move alice 12 64 12
                alice /plot claim
                staff /city price Oakvale none
                staff /city info Oakvale
                staff /city price Oakvale -5
                """);
        has(out, "[staff] Plots in Oakvale now cost $250.00.", "[alice] Plot price: $250.00 (set on the city)",
                "[alice] You bought plot_0 for $250.00. Balance: $250.00",
                "[staff] Oakvale has no own price any more; its plots cost the default.",
                "[staff] Plot price: $100.00 (default)", "[staff] Integer must not be less than 0, found -5");
    }

    /**
     * Moving from 100,64,100 to 30,64,40 enters Oakvale, and moving back leaves it. The custom
     * greeting shows without its tags and no farewell follows; after the upper-case DEFAULT the
     * stock greeting returns, and the farewell shows as Bye Oakvale without the spaces typed
     * before it.
     */
    @Test
    void greetingAndFarewellTakeATextDefaultOrOff() {
        List<String> out = run(CITY + """
                move alice 100 64 100
                staff /city greeting Oakvale <gold>Hello <city>
                staff /city farewell Oakvale off
                staff /city info Oakvale
                move alice 30 64 40
                move alice 100 64 100
                staff /city greeting Oakvale DEFAULT
                staff /city farewell Oakvale   Bye <city>
                move alice 30 64 40
                move alice 100 64 100
                """);
        has(out, "[staff] Text of Oakvale set.", "[staff] Text of Oakvale switched off.",
                "[staff] Greeting: <gold>Hello <city>", "[staff] Farewell: off",
                "[staff] Text of Oakvale reset to the default.");
        assertEquals(List.of("[alice] Hello Oakvale", "[alice] Welcome to Oakvale!", "[alice] Bye Oakvale"),
                seen(out, "[alice] ", "Oakvale"));
    }

    /**
     * A repeated trust or untrust is reported, an unknown name is refused, builders are listed by
     * name, and the plain player cannot use trust.
     */
    @Test
    void trustAndUntrustManageTheCitysBuilders() {
        List<String> out = run(CITY + """
                staff /city trust Oakvale staff
                staff /city trust Oakvale alice
                staff /city trust Oakvale alice
                staff /city trust Oakvale nobody
                staff /city info Oakvale
                staff /city untrust Oakvale alice
                staff /city untrust Oakvale alice
                alice /city trust Oakvale alice
                """);
        has(out, "[staff] staff may now build in Oakvale.", "[staff] alice may now build in Oakvale.",
                "[alice] You may now build in the city Oakvale.", "[staff] alice may already build in Oakvale.",
                "[staff] No player named nobody has been on this server.", "[staff] Builders: alice, staff",
                "[staff] alice may no longer build in Oakvale.", "[staff] alice is not a builder of Oakvale.",
                "[alice] Unknown or incomplete command: /city trust Oakvale alice");
        // The op trusted themselves yet got no personal notice; only the plain player received
        // one.
        assertFalse(out.contains("[staff] You may now build in the city Oakvale."));
    }
}
