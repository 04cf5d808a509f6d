/*
 * Drives the plot membership commands (trust, untrust, home and tp) through scripted sessions and
 * checks the tagged lines each session prints. Every test prepends the shared PLOTS script from
 * PlotClaimTest to its own lines and runs them on a fresh TestServer. In the script, join adds a
 * player, move places one, and a line without a player name is run by the console, whose replies
 * come back tagged [console]. The has helper, also from PlotClaimTest, checks that the listed
 * lines appear in the output.
 */
package com.github.torvavia.blockstead;

import static com.github.torvavia.blockstead.PlotClaimTest.PLOTS;
import static com.github.torvavia.blockstead.PlotClaimTest.has;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlotMembersTest {

    @Test
    void trustGivesARole() {
        // The plot id is given, so alice need not stand on plot_0. Both the granter and the new
        // member receive a message.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                join bob
                staff /plot assign plot_0 alice
                alice /plot trust bob builder plot_0
                """);
        has(out, "[alice] bob is now builder on plot_0.");
        has(out, "[bob] You are now builder on plot_0.");
    }

    @Test
    void trustRefusesUnknownRolesStrangersAndDemotingTheLastOwner() {
        // alice is moved onto plot_0 first, so her trust commands without an id act on that plot.
        // Each later line tries one refusal or one role change.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                join bob
                join carol
                staff /plot assign plot_0 alice
                move alice 15 64 15
                alice /plot trust bob wizard
                alice /plot trust alice guest
                alice /plot trust dave guest
                alice /plot trust carol BEWOHNENDE
                alice /plot trust bob owner
                alice /plot trust bob Gast
                alice /plot trust carol besitzende
                alice /plot trust bob guest plot_1
                bob /plot trust carol guest plot_0
                quit bob
                staff /plot trust bob builder plot_1
                /plot trust bob resident plot_0 world
                alice /plot info
                """);
        // Role names are matched case-insensitively and through aliases. BEWOHNENDE gives
        // resident, Gast gives guest and besitzende gives owner. A second trust replaces the
        // earlier role: bob goes from owner to guest, and carol from resident to owner.
        has(out, "[alice] Unknown role wizard. Roles: owner, resident, builder, guest",
                "[alice] alice is the last owner of plot_0 and cannot become a member.",
                "[alice] No player named dave has been on this server.", "[alice] carol is now resident on plot_0.",
                "[alice] bob is now owner on plot_0.", "[alice] bob is now guest on plot_0.",
                "[alice] carol is now owner on plot_0.", "[alice] You do not own plot_1.");
        // At this point bob is only a guest on plot_0, so he may not hand out roles there.
        has(out, "[bob] You do not own plot_0.");
        // bob is offline now, but has been on the server
        has(out, "[staff] bob is now builder on plot_1.");
        // The console has no position, so it names the world explicitly.
        has(out, "[console] bob is now resident on plot_0.");
        // Owners are listed apart from members. carol's promotion puts her among the owners, and
        // bob's last role on plot_0 is resident, given by the console.
        has(out, "[alice] Owners: alice, carol", "[alice] Member: bob (resident)", "[alice] Your role: owner");
    }

    @Test
    void untrustTakesTheRoleAway() {
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                join bob
                staff /plot assign plot_0 alice
                alice /plot trust bob builder plot_0
                alice /plot untrust bob plot_0
                """);
        has(out, "[alice] bob has no role on plot_0 any more.");
        has(out, "[bob] You no longer have a role on plot_0.");
    }

    @Test
    void untrustRefusesPlayersWithoutRoleAndTheLastOwner() {
        // The refusals depend on order. alice may drop her own role only after bob has become a
        // second owner. After that, alice no longer owns the plot, and bob, now the only owner,
        // finds that alice has no role.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                join bob
                staff /plot assign plot_0 alice
                move alice 15 64 15
                alice /plot untrust bob
                alice /plot untrust alice
                alice /plot trust bob owner
                alice /plot untrust alice
                alice /plot untrust bob
                bob /plot untrust alice plot_0
                """);
        has(out, "[alice] bob has no role on plot_0.", "[alice] alice is the last owner of plot_0.",
                "[alice] bob is now owner on plot_0.", "[alice] alice has no role on plot_0 any more.",
                "[alice] You do not own plot_0.");
        has(out, "[bob] alice has no role on plot_0.");
    }

    @Test
    void homeIsSetOnAPlotAndTeleportsBack() {
        // The home stores the exact spot where alice stood, and /plot home returns her to it from
        // elsewhere.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                staff /plot assign plot_0 alice
                move alice 15 64 15
                alice /plot home set
                move alice 0 64 0
                alice /plot home
                """);
        has(out, "[alice] Your home is now on plot_0.");
        has(out, "[alice teleport] world 15 64 15");
        has(out, "[alice] Welcome home to plot_0.");
    }

    @Test
    void homeNeedsTheHomeRightAndIsDroppedWithIt() {
        // bob is a builder and has no home right. carol is a resident on both plots until she is
        // demoted or untrusted. Only carol receives bs.plot.tp before her home teleports.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                join bob
                join carol
                staff /plot assign plot_0 alice
                staff /plot assign plot_1 alice
                alice /plot trust bob builder plot_0
                alice /plot trust carol resident plot_0
                alice /plot trust carol resident plot_1
                move bob 15 64 15
                move carol 15 64 15
                bob /plot home
                bob /plot home
                bob /plot home set
                move bob 0 64 0
                bob /plot home set
                carol /plot home set
                alice /plot trust carol guest plot_0
                perm carol bs.plot.tp true
                carol /plot home
                move carol 35 64 15
                carol /plot home set
                alice /plot trust carol guest plot_0
                move carol 0 64 0
                carol /plot home
                alice /plot untrust carol plot_1
                carol /plot home
                move alice 40 64 20
                alice /plot home set
                alice /plot unclaim
                alice /plot home
                """);
        // This is the reply to /plot home whenever no valid home is stored.
        String none = "You have not set a home. Use /plot home set on your plot.";
        // bob's second /plot home, right after his first failed one, hits the wait message.
        // Setting a home needs the home right and a position on a plot.
        has(out, "[bob] " + none, "[bob] Please wait a moment before teleporting again.",
                "[bob] You may not set a home on plot_0.");
        has(out, "[bob] You are not standing on a plot.");
        // Demoting carol to guest on plot_0 drops her home there, so her next /plot home finds
        // none.
        has(out, "[carol] Your home is now on plot_0.", "[carol] You are now guest on plot_0.", "[carol] " + none);
        // a home on another plot stays
        has(out, "[carol] Your home is now on plot_1.", "[carol] You are now guest on plot_0.");
        has(out, "[carol teleport] world 35 64 15");
        // Removing carol's role on plot_1 drops her home there. Likewise, unclaiming plot_1 drops
        // alice's home on it.
        has(out, "[carol] Welcome home to plot_1.", "[carol] You no longer have a role on plot_1.", "[carol] " + none);
        has(out, "[alice] Your home is now on plot_1.", "[alice] plot_1 is free again.", "[alice] " + none);
    }

    @Test
    void homeThatLostItsRightIsDropped() throws IOException {
        // Both runs share one server folder, so roles and homes stored in the first run are read
        // again by the second.
        TestServer server = new TestServer();
        server.run(PLOTS + """
                join alice
                join carol
                staff /plot assign plot_0 alice
                alice /plot trust carol resident plot_0
                move carol 15 64 15
                carol /plot home set
                """);
        // The first run writes the config file. This edit strips every right except build from the
        // role whose list matches the string exactly.
        Path config = server.folder().resolve("plugins/Blockstead/config.yml");
        Files.writeString(config, Files.readString(config)
                .replace("[build, containers, doors, workstations, entities, home]", "[build]"));
        // carol's first /plot home finds her stored home no longer allowed and deletes it, so the
        // second /plot home reports that no home is set.
        List<String> out = server.run("""
                join carol
                perm carol bs.plot.tp true
                carol /plot home
                carol /plot home
                """);
        has(out, "[carol] Your home on plot_0 is no longer valid and has been removed.",
                "[carol] You have not set a home. Use /plot home set on your plot.");
    }

    @Test
    void teleportGoesToTheMiddleOfThePlot() {
        List<String> out = new TestServer().run(PLOTS + "staff /plot tp plot_0\n");
        // The teleport reply gives the world and the x, y and z coordinates.
        has(out, "[staff teleport] world 17.5 64 17.5");
        has(out, "[staff] Teleported to plot_0 in world.");
    }

    @Test
    void teleportFindsPlotsPerWorldAndRefusesUnsafeOnes() {
        // The single-column plot in world gets id plot_2, and the lava below it leaves no safe
        // spot. The nether plot gets id plot_0, so ids are counted per world.
        List<String> out = new TestServer().run(PLOTS + """
                join alice
                sel staff 50 60 50 50 80 50
                staff /plot create
                block 50 63 50 LAVA
                move staff 0 64 0 world_nether
                sel staff 0 60 0 9 80 9
                staff /plot create
                staff /plot tp plot_2
                staff /plot tp plot_2 world
                staff /plot teleport plot_0
                staff /plot tp plot_0 world
                alice /plot tp plot_0
                /plot tp plot_0 world
                """);
        // Without a world argument, the plot id is looked up in the world where staff stands, here
        // world_nether. teleport is accepted in place of tp.
        has(out, "[staff] There is no plot plot_2 in world_nether.", "[staff] There is no safe spot on plot_2.",
                "[staff] Teleported to plot_0 in world_nether.", "[staff] Teleported to plot_0 in world.");
        // 4.5 is the midpoint of the nether selection's 0 and 9 on both axes.
        has(out, "[staff teleport] world_nether 4.5 64 4.5", "[staff teleport] world 17.5 64 17.5");
        // alice gets the unknown-command reply, just as for other commands she lacks rights to.
        has(out, "[alice] Unknown or incomplete command: /plot tp plot_0");
        has(out, "[console] Only players can use this command.");
    }
}
