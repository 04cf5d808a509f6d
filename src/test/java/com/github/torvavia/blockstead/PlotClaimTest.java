/*
 * Tests buying and giving back plots with /plot claim and /plot unclaim. It covers prices charged
 * through the economy, refusals, free claims when no economy is present, refunds to the original
 * payer at the paid price, and the confirmed reset that restores a plot from its snapshot and
 * starts a per-player cooldown. PLOTS sets up the two plots the claim tests build on. The in-order
 * has is shared with PlotInfoListTest.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlotClaimTest {

    /** staff (op), plot_0 (x and z 10 to 25) and plot_1 (x 30 to 45, z 10 to 25) in world. */
    static final String PLOTS = """
            join staff op
            sel staff 10 60 10 25 80 25
            staff /plot create
            sel staff 30 60 10 45 80 25
            staff /plot create
            """;

    /** The lines, in this order and one after the other, among the printed lines of the first one's prefix. */
    static void has(List<String> out, String... lines) {
        // The prefix is the first line up to and including its first ']', e.g. '[alice]'. Only
        // that sender's lines are searched, so a line with another prefix can never match.
        String prefix = lines[0].substring(0, lines[0].indexOf(']') + 1);
        // indexOfSubList returns -1 unless all the lines occur as one unbroken run. Any other line
        // from the same sender in between therefore fails the check.
        assertTrue(Collections.indexOfSubList(TestServer.seen(out, prefix), List.of(lines)) >= 0,
                String.join("\n", out));
    }

    @Test
    void claimBuysTheFreePlot() {
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                money alice 500
                move alice 15 64 15
                alice /plot claim
                """);
        // The default price is $100.00, so 500 - 100 leaves $400.00.
        has(out, "[alice] You bought plot_0 for $100.00. Balance: $400.00");
    }

    @Test
    void claimRefusesTooLittleMoneyTakenPlotsAndWrongPlaces() {
        // money sets the balance rather than adding to it: 99.5 is refused against the $100.00
        // price, and after setting 100 the purchase leaves $0.00, not $99.50. Setting plot_1's
        // price to 0 makes claiming it a gift ('is yours now') instead of a sale. 0,0 lies outside
        // both plots, and the console cannot claim.
        List<String> out = new TestServer().run(PLOTS + """
                staff /plot price plot_1 0
                join alice
                join bob
                move alice 15 64 15
                move bob 15 64 15
                money alice 99.5
                alice /plot claim
                money alice 100
                alice /plot claim
                bob /plot claim
                bob /plot claim plot_1
                bob /plot claim plot_7
                move bob 0 64 0
                bob /plot claim
                /plot claim plot_0
                """);
        has(out, "[alice] plot_0 costs $100.00, you have $99.50.",
                "[alice] You bought plot_0 for $100.00. Balance: $0.00");
        has(out, "[bob] plot_0 already has an owner.", "[bob] plot_1 is yours now.",
                "[bob] There is no plot plot_7 in world.");
        has(out, "[bob] You are not standing on a plot.");
        has(out, "[console] Only players can use this command.");
    }

    @Test
    void claimWithoutEconomyOnlyTakesFreePlots() {
        // Without an economy, the priced plot_0 is refused and the refusal is logged as a warning,
        // while the zero-price plot_1 can still be taken.
        List<String> out = new TestServer().run(PLOTS + """
                staff /plot price plot_1 0
                join alice
                move alice 15 64 15
                alice /plot claim
                alice /plot claim plot_1
                """, "--no-economy");
        has(out, "[alice] Plots cannot be bought right now: no economy is available.", "[alice] plot_1 is yours now.");
        has(out, "[WARNING] [Blockstead] /plot claim by alice refused: no economy plugin available through Vault");
    }

    @Test
    void unclaimGivesThePlotBackWithARefund() {
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                money alice 500
                move alice 15 64 15
                alice /plot claim
                alice /plot unclaim
                """);
        has(out, "[alice] $100.00 for plot_0 were refunded to you.", "[alice] plot_0 is free again.");
    }

    @Test
    void refundGoesToThePayerAtThePaidPrice() {
        // The buyer pays 100, then staff lowers the price to 30. She makes the second player an
        // owner and removes herself, so her own unclaim is refused. That player's unclaim after
        // she quits still refunds her 100, the paid price, not the current 30. Rejoined with 500
        // again, she pays 30 (leaving 470) and gets back exactly 30.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                join bob
                money alice 500
                move alice 15 64 15
                alice /plot claim
                staff /plot price plot_0 30
                alice /plot trust bob owner
                alice /plot untrust alice
                alice /plot unclaim
                quit alice
                bob /plot unclaim plot_0
                join alice
                alice /plot claim plot_0
                alice /plot unclaim plot_0
                staff /plot price plot_0 0
                bob /plot claim plot_0
                bob /plot unclaim plot_0
                """);
        // 500 - 100 + 100 refunded while offline - 30
        has(out, "[alice] plot_0 is not your plot.");
        has(out, "[alice] You bought plot_0 for $30.00. Balance: $470.00",
                "[alice] $30.00 for plot_0 were refunded to you.", "[alice] plot_0 is free again.");
        // a free claim records no purchase: nothing to refund
        has(out, "[bob] plot_0 is yours now.", "[bob] plot_0 is free again.");
        // The free claim is made by the second player, who sees no refund line at all.
        assertTrue(TestServer.seen(out, "[bob]").stream().noneMatch(line -> line.contains("refunded")));
    }

    @Test
    void unclaimResetAsksRestoresAndCoolsDown() throws IOException {
        TestServer server = new TestServer();
        // Both plots are made free so claims need no money. A STONE block is placed after the
        // snapshot. The first reset request on plot_0 only asks for confirmation, and a request
        // for plot_1 replaces it, so the next plot_0 request asks again and the block is still
        // STONE. Only the repeat right after that restores the plot (AIR), after which the plot_1
        // reset is stopped by the 10-minute cooldown.
        List<String> out = server.run(PLOTS + """
                staff /plot price plot_0 0
                staff /plot price plot_1 0
                join alice
                join bob
                move alice 15 64 15
                alice /plot claim
                alice /plot claim plot_1
                bob /plot unclaim plot_0 reset
                block 12 64 12 STONE
                alice /plot unclaim reset
                alice /plot unclaim plot_1 reset
                look 12 64 12
                alice /plot unclaim reset
                alice /plot unclaim reset
                look 12 64 12
                alice /plot unclaim plot_1 reset
                alice /plot claim
                """);
        // Tail shared by every confirmation prompt.
        String confirm = " and everything built on it is lost. Repeat the command within 30 seconds to confirm.";
        has(out, "[bob] plot_0 is not your plot.");
        has(out, "[alice] This restores plot_0" + confirm, "[alice] This restores plot_1" + confirm,
                "[alice] This restores plot_0" + confirm, "[alice] plot_0 is free again and has been restored.",
                "[alice] You can reset a plot again in 10 minute(s).", "[alice] plot_0 is yours now.");
        has(out, "[look] world 12 64 12 STONE", "[look] world 12 64 12 AIR");

        // A restart clears the cooldown; a refused wipe (no snapshot) starts none; staff has none.
        Path data = server.folder().resolve("plugins/Blockstead");
        // Removing plot_1's snapshot makes its reset impossible, and the config edit shortens the
        // cooldown so the new message shows 2 minutes.
        Files.delete(data.resolve("snapshots/world/plot_1.schem"));
        Path config = data.resolve("config.yml");
        Files.writeString(config, Files.readString(config)
                .replace("reset-cooldown-minutes: 10", "reset-cooldown-minutes: 2"));
        // In this run the refused plot_1 reset leaves both plots owned, as the list shows, and
        // lets plot_0 be reset at once. The following plot_1 request then hits the new cooldown.
        // Staff reset the same plot twice in a row with no cooldown message between.
        out = server.run("""
                join alice
                join staff op
                alice /plot unclaim plot_1 reset
                alice /plot list
                alice /plot unclaim plot_0 reset
                alice /plot unclaim plot_0 reset
                alice /plot unclaim plot_1 reset
                staff /plot claim plot_0
                staff /plot unclaim plot_0 reset
                staff /plot unclaim plot_0 reset
                staff /plot claim plot_0
                staff /plot unclaim plot_0 reset
                staff /plot unclaim plot_0 reset
                """);
        has(out, "[alice] plot_1 has no snapshot to restore.", "[alice] Your plots (2):", "[alice] - plot_0 in world",
                "[alice] - plot_1 in world", "[alice] This restores plot_0" + confirm,
                "[alice] plot_0 is free again and has been restored.", "[alice] You can reset a plot again in 2 minute(s).");
        has(out, "[staff] plot_0 is yours now.", "[staff] This restores plot_0" + confirm,
                "[staff] plot_0 is free again and has been restored.", "[staff] plot_0 is yours now.",
                "[staff] This restores plot_0" + confirm, "[staff] plot_0 is free again and has been restored.");
    }
}
