/*
 * Tests the read-only plot commands. These are help filtered by permission, info with city,
 * heights, owners, member roles, price source and snapshot state, a player's own list, the staff
 * listing of all plots with totals, pages and filters, and the paged list of free plots with
 * prices. It reuses PLOTS and the in-order has from PlotClaimTest. elevenPlots builds one plot
 * more than fits on a page.
 */
package com.github.torvavia.blockstead;

import static com.github.torvavia.blockstead.PlotClaimTest.PLOTS;
import static com.github.torvavia.blockstead.PlotClaimTest.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlotInfoListTest {

    /** staff (op) and the 10×10 plots plot_0 to plot_10 in world, side by side from x 0. */
    private static String elevenPlots() {
        StringBuilder lines = new StringBuilder("join staff op\n");
        for (int i = 0; i < 11; i++)
            lines.append("sel staff ").append(i * 20).append(" 60 0 ").append(i * 20 + 9).append(" 80 9\nstaff /plot create\n");
        return lines.toString();
    }

    @Test
    void helpListsTheSubcommandsTheSenderMayUse() {
        // Taking away bs.plot.claim removes the claim line from the second help, and granting
        // bs.plot.tp adds the teleport line after untrust.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                alice /plot
                perm alice bs.plot.claim false
                perm alice bs.plot.tp true
                alice /plot help
                staff /plot help
                """);
        String trust = "[alice] /plot trust <name> <role> [id [world]] - give a role (owner, resident, builder, guest)";
        has(out, "[alice] --- Plots ---", "[alice] /plot info [id [world]] - details of a plot",
                "[alice] /plot claim [id] - buy the free plot", "[alice] /plot unclaim [id] [reset] - give your plot back",
                "[alice] /plot list - your plots", "[alice] /plot free [world|*] [page] - free plots",
                "[alice] /plot home - to your plot home", "[alice] /plot home set - set your home here", trust,
                "[alice] /plot untrust <name> [id [world]] - take all rights away", "[alice] --- Plots ---",
                "[alice] /plot info [id [world]] - details of a plot",
                "[alice] /plot unclaim [id] [reset] - give your plot back");
        has(out, "[alice] /plot untrust <name> [id [world]] - take all rights away",
                "[alice] /plot teleport <id> [world] - to a plot");
        // Staff also see the admin subcommands.
        has(out, "[staff] /plot snapshot <id> [world] - save the snapshot",
                "[staff] /plot price <id> none|<price> [world] - set the price");
    }

    @Test
    void infoShowsTheFreePlotWithItsPrice() {
        // The player asks about the plot she stands on; staff name it and also see where the price
        // comes from and whether a snapshot exists.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                move alice 15 64 15
                alice /plot info
                staff /plot info plot_0
                """);
        has(out, "[alice] --- plot_0 (world) ---", "[alice] plot_0 is free, price $100.00. Buy it with /plot claim.");
        has(out, "[staff] plot_0 is free, price $100.00. Buy it with /plot claim.",
                "[staff] Price: $100.00 (default)", "[staff] Snapshot: saved");
    }

    @Test
    void infoShowsCityHeightsOwnersRolesAndPriceSource() throws IOException {
        TestServer server = new TestServer();
        // The city price of 40 is set from the console. The plot covers 60 to 80 and goes to the
        // second player. He trusts the first player as builder without an id because he stands on
        // the plot. The member sees her role, the uninvolved player does not, and staff see the
        // city price. After a plot price of 70, the console looks up PLOT_0 in upper case. It is
        // then asked for a world, then for an id, and finally told the world is unknown.
        List<String> out = server.run("""
                join alice
                join bob
                join carol
                join staff op
                sel staff 0 60 0 99 80 99
                staff /city create Town
                /city price Town 40
                sel staff 10 60 10 25 80 25
                staff /plot create bottom 60 top 80
                move bob 15 64 15
                staff /plot assign plot_0 bob
                bob /plot trust alice builder
                alice /plot info plot_0
                carol /plot info plot_0
                staff /plot info plot_0
                staff /plot price plot_0 70
                /plot info PLOT_0 world
                /plot info plot_0
                /plot info
                /plot info plot_0 nowhere
                """);
        has(out, "[alice] --- plot_0 (world) ---", "[alice] City: Town", "[alice] Height: 60 to 80",
                "[alice] Owners: bob", "[alice] Member: alice (builder)", "[alice] Your role: builder");
        has(out, "[carol] Member: alice (builder)");
        assertTrue(TestServer.seen(out, "[carol] Your role").isEmpty());
        has(out, "[staff] Member: alice (builder)", "[staff] Price: $40.00 (from the city)", "[staff] Snapshot: saved");
        has(out, "[console] --- plot_0 (world) ---", "[console] City: Town", "[console] Height: 60 to 80",
                "[console] Owners: bob", "[console] Member: alice (builder)", "[console] Price: $70.00 (set on the plot)",
                "[console] Snapshot: saved", "[console] From the console, give the world of plot_0 too.",
                "[console] From the console, give a plot id and a world.",
                "[console] Unknown world nowhere. Worlds: world, world_nether");

        // without its snapshot, and with the builder role gone from the config
        Path data = server.folder().resolve("plugins/Blockstead");
        Files.delete(data.resolve("snapshots/world/plot_0.schem"));
        Path config = data.resolve("config.yml");
        // Renaming the builder key in config.yml leaves the member with a role the config no
        // longer knows; this relies on the default config containing that exact indented key.
        Files.writeString(config, Files.readString(config).replace("  builder:", "  other:"));
        out = server.run("/plot info plot_0 world\n");
        has(out, "[console] Member: alice (unknown role builder)", "[console] Price: $70.00 (set on the plot)",
                "[console] Snapshot: none");
    }

    @Test
    void listShowsOwnPlotsOrAnotherPlayers() {
        // A resident role on someone's plot does not put it in that player's own list. Listing
        // another player's plots is an unknown command for a player but works for staff, who are
        // told when the name has never joined.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                join bob
                alice /plot list
                staff /plot assign plot_0 alice
                staff /plot assign plot_1 alice
                alice /plot trust bob resident plot_0
                alice /plot list
                bob /plot list
                bob /plot list alice
                staff /plot list alice
                staff /plot list nobody
                """);
        has(out, "[alice] Your plots: none", "[alice] You were given the plot plot_0.",
                "[alice] You were given the plot plot_1.", "[alice] bob is now resident on plot_0.",
                "[alice] Your plots (2):", "[alice] - plot_0 in world", "[alice] - plot_1 in world");
        has(out, "[bob] Your plots: none", "[bob] Unknown or incomplete command: /plot list alice");
        has(out, "[staff] Plots of alice (2):", "[staff] - plot_0 in world", "[staff] - plot_1 in world",
                "[staff] No player named nobody has been on this server.");
    }

    @Test
    void plotsListsEveryPlotWithTotalsPagesAndFilters() {
        // 11 plots with 2 assigned leaves 9 free; ten rows per page give pages 1/2 and 2/2. 'taken
        // world' fits on one page. 'free world 2' asks for a second page of 9 rows, and one page
        // is reported. world_nether has no plots; page 3 of 2 is refused. The player lacks the
        // command.
        List<String> out = new TestServer().run(elevenPlots() + """
                join alice
                staff /plot assign plot_0 alice
                staff /plot assign plot_10 alice
                staff /plot plots
                staff /plot plots all * 2
                staff /plot plots taken world
                staff /plot plots free world 2
                staff /plot plots all world_nether
                staff /plot plots all * 3
                alice /plot plots
                """);
        String free = " world, 10×10, free";
        has(out, "[staff] Plots: 11, free 9 (page 1/2)", "[staff] plot_0 world, 10×10, owners: alice",
                "[staff] plot_1" + free, "[staff] plot_2" + free, "[staff] plot_3" + free, "[staff] plot_4" + free,
                "[staff] plot_5" + free, "[staff] plot_6" + free, "[staff] plot_7" + free, "[staff] plot_8" + free,
                "[staff] plot_9" + free, "[staff] page 1/2  [next >]",
                "[staff] Plots: 11, free 9 (page 2/2)", "[staff] plot_10 world, 10×10, owners: alice",
                "[staff] [< previous]  page 2/2",
                "[staff] Plots: 11, free 9 (page 1/1)", "[staff] plot_0 world, 10×10, owners: alice",
                "[staff] plot_10 world, 10×10, owners: alice",
                "[staff] There is no page 2; there are 1.",
                "[staff] Plots: 0, free 0 (page 1/1)", "[staff] No plots found.",
                "[staff] There is no page 3; there are 2.");
        has(out, "[alice] Unknown or incomplete command: /plot plots");
    }

    @Test
    void freeListsFreePlotsWithPricesAndPages() {
        // plot_3 is priced 250, and a nether plot_0 is added. world alone has 11 free, so page 2
        // exists. Across all worlds there are 12, and page 2 holds plot_10 of world and then the
        // nether plot. After both are assigned, world_nether has none; an empty list still counts
        // as one page, and 10 free fit on one page for '*'.
        List<String> out = new TestServer().run(elevenPlots() + """
                staff /plot price plot_3 250
                move staff 0 64 0 world_nether
                sel staff 0 60 0 9 80 9
                staff /plot create
                join alice
                alice /plot free world
                alice /plot free * 2
                staff /plot assign plot_0 alice world_nether
                staff /plot assign plot_10 alice world
                alice /plot free world_nether
                alice /plot free world_nether 2
                alice /plot free * 2
                """);
        String price = " world, 10×10, $100.00";
        has(out, "[alice] Free plots: 11 (page 1/2)", "[alice] plot_0" + price, "[alice] plot_1" + price,
                "[alice] plot_2" + price, "[alice] plot_3 world, 10×10, $250.00", "[alice] plot_4" + price,
                "[alice] plot_5" + price, "[alice] plot_6" + price, "[alice] plot_7" + price, "[alice] plot_8" + price,
                "[alice] plot_9" + price, "[alice] page 1/2  [next >]",
                "[alice] Free plots: 12 (page 2/2)", "[alice] plot_10" + price,
                "[alice] plot_0 world_nether, 10×10, $100.00", "[alice] [< previous]  page 2/2",
                "[alice] You were given the plot plot_0.", "[alice] You were given the plot plot_10.",
                "[alice] There are no free plots.", "[alice] There is no page 2; there are 1.",
                "[alice] There is no page 2; there are 1.");
    }
}
