/*
 * Checks how each plot role's rights allow or cancel block, item and entity actions on plot_0. The
 * PLOT script builds a plot with a guest, a builder and a resident, plus an op who holds only a
 * guest role, and places the blocks the actions use. check appends action lines to that script,
 * runs them and compares every [event] line with the expected results, in order. The last test
 * reruns the same server after editing config.yml, so stored roles take their rights from the
 * edited role definitions.
 */
package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Plot protection by the members' roles (job 44). */
class PlotProtectionTest {

    /** plot_0 (x/z 10..25) of alice: bob guest, carol builder, dave resident, staff (op) guest; eve stranger. */
    private static final String PLOT = """
            join staff op
            join alice
            join bob
            join carol
            join dave
            join eve
            sel staff 10 60 10 25 80 25
            staff /plot create
            staff /plot assign plot_0 alice
            alice /plot trust bob guest plot_0
            alice /plot trust carol builder plot_0
            alice /plot trust dave resident plot_0
            alice /plot trust staff guest plot_0
            block 12 64 12 CHEST
            block 13 64 12 OAK_DOOR
            block 14 64 12 CRAFTING_TABLE
            block 15 64 12 ANVIL
            block 16 64 12 STONE_PRESSURE_PLATE
            block 17 63 12 FARMLAND
            """;

    /** Runs the actions after the setup and compares each one's [event] line with its expected result. */
    private static List<String> check(TestServer server, String setup, String... actionsAndResults) {
        // The setup text comes first, so each action runs after the plot, the roles and the blocks
        // exist.
        StringBuilder input = new StringBuilder(setup);
        List<String> expected = new ArrayList<>();
        // The arguments come in pairs of action and result. An odd count throws on
        // actionsAndResults[i + 1].
        for (int i = 0; i < actionsAndResults.length; i += 2) {
            String[] words = actionsAndResults[i].split(" ");
            input.append(actionsAndResults[i]).append('\n');
            // An upper-case third word is an entity type, and the coordinates then start one word
            // later. Coordinates never match the pattern. For example, "hit carol COW 20 64 20"
            // with "cancelled" expects "[event] hit COW world 20 64 20 cancelled", while "break
            // bob 12 63 13" expects "[event] break world 12 63 13 cancelled". The player name and
            // any trailing item or sneak word are left out.
            int at = words[2].matches("[A-Z_]+") ? 3 : 2;
            expected.add("[event] " + words[0] + (at == 3 ? " " + words[2] : "") + " world " + words[at] + " "
                    + words[at + 1] + " " + words[at + 2] + " " + actionsAndResults[i + 1]);
        }
        List<String> out = server.run(input.toString());
        // The whole list is compared, so an extra, missing or reordered [event] line fails the
        // test. The full output serves as the failure message.
        assertEquals(expected, TestServer.seen(out, "[event]"), String.join("\n", out));
        return out;
    }

    @Test
    void aGuestMayNotBuildButABuilderMay() {
        List<String> out = check(new TestServer(), PLOT,
                "break bob 12 63 13", "cancelled",
                "break carol 12 63 13", "allowed");
        // A cancelled action tells the player, in the action bar, which role fell short.
        assertTrue(out.contains("[bob actionbar] Your role on plot_0 (guest) does not allow this."),
                String.join("\n", out));
    }

    @Test
    void eachRoleGetsItsContainersDoorsWorkstationsAndEntities() {
        // bob (guest) gets doors only. carol (builder) may build and use workstations but not
        // containers or entities. dave (resident) may open containers and use entities. While
        // sneaking, a plain stick on the chest passes, but bone meal still needs build.
        check(new TestServer(), PLOT,
                "click bob 12 64 12", "cancelled", // chest: containers
                "click carol 12 64 12", "cancelled",
                "click dave 12 64 12", "allowed",
                "click bob 13 64 12", "allowed", // door: doors
                "click bob 14 64 12", "cancelled", // crafting table and anvil: workstations
                "click carol 14 64 12", "allowed",
                "click bob 15 64 12", "cancelled",
                "click carol 15 64 12", "allowed",
                "step bob 16 64 12", "allowed", // a pressure plate needs doors, trampling farmland build
                "step bob 17 63 12", "cancelled",
                "click bob 18 63 18 BONE_MEAL", "cancelled", // items that change the world need build
                "click bob 12 64 12 STICK sneak", "allowed",
                "click bob 12 64 12 BONE_MEAL sneak", "cancelled",
                "click bob 18 63 18 WATER_BUCKET", "cancelled",
                "click carol 18 63 18 WATER_BUCKET", "allowed",
                "click bob 19 63 19 ARMOR_STAND", "cancelled",
                "hit carol COW 20 64 20", "cancelled", // entities
                "use carol COW 20 64 20", "cancelled",
                "use carol ARMOR_STAND 20 64 20", "cancelled",
                "hit carol MINECART 20 64 20", "cancelled",
                "hit dave COW 20 64 20", "allowed",
                "use carol CHEST_MINECART 20 64 20", "cancelled", // storage vehicles: containers
                "use dave CHEST_BOAT 20 64 20", "allowed",
                "use carol HORSE 20 64 20", "cancelled", // rideable animals: entities
                "use dave HORSE 20 64 20", "allowed",
                "use bob MINECART 20 64 20", "allowed", // other vehicles and monsters: free
                "hit bob ZOMBIE 20 64 20", "allowed",
                "hit bob ITEM_FRAME 20 64 20", "cancelled", // hanging entities: build
                "hit carol ITEM_FRAME 20 64 20", "allowed");
    }

    @Test
    void ownersStrangersBypassAndPlacesOffThePlotAreNotRestricted() {
        // Only members below owner are restricted. The owner, a player with no role at all, and
        // the op (who bypasses despite being a guest) may break blocks. Coordinates at 30 lie
        // outside plot_0 and are never restricted.
        check(new TestServer(), PLOT,
                "break alice 12 63 13", "allowed",
                "break eve 12 63 14", "allowed",
                "break staff 12 63 15", "allowed",
                "break bob 30 63 30", "allowed",
                "hit carol COW 30 64 30", "allowed");
    }

    @Test
    void rolesOutliveARestartAndTakeTheirRightsFromTheConfig() throws Exception {
        // The same server is used for every check, so the roles given in the first run persist
        // through both config edits.
        TestServer server = new TestServer();
        check(server, PLOT, "break bob 12 63 13", "cancelled");
        Path config = server.folder().resolve("plugins/Blockstead/config.yml");
        // Adding build to the guest rights turns bob's cancelled break into an allowed one after
        // the restart, while the chest stays closed to him.
        Files.writeString(config, Files.readString(config).replace("rights: [doors]", "rights: [doors, build]"));
        check(server, "join bob\nblock 12 64 12 CHEST\n",
                "break bob 12 63 13", "allowed", "click bob 12 64 12", "cancelled");
        // A role that is no longer configured grants nothing.
        Files.writeString(config, Files.readString(config).replace("guest:", "visitor:"));
        // Once guest is renamed, bob's stored role matches no configured role. Even the door is
        // then refused, and the message calls the role unknown.
        List<String> out = check(server, "join bob\nblock 13 64 12 OAK_DOOR\n", "click bob 13 64 12", "cancelled");
        assertTrue(out.contains("[bob actionbar] Your role on plot_0 (unknown role guest) does not allow this."),
                String.join("\n", out));
    }
}
