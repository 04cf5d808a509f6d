// Stand-in for the Paper server's console: reads the console language (shared/DESIGN.md) line by line and hands each action on.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import standin.commands.Dispatcher;
import standin.economy.EconomyPlugin;
import standin.events.EventLines;
import standin.luckperms.LuckPermsPlugin;
import standin.worldedit.SelectionLines;

/** One action a line; blank lines and # comments are skipped; after each action the scheduler ticks. */
final class Console {

    /** A line that does not fit the console language; printed as a warning. */
    static final class BadLine extends RuntimeException {
        BadLine(String message) {
            super(message);
        }
    }

    private static final Set<String> EVENT_VERBS = Set.of("chat", "move", "break", "place", "click", "step", "hit",
            "use");

    private final Server server;

    Console(Server server) {
        this.server = server;
    }

    /** Reads to the end of the input; an exception of one line is logged and the next line follows. */
    void run(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String raw = line.stripLeading();
            line = raw.stripTrailing();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                handle(line, raw);
            } catch (BadLine e) {
                Server.logger("Server").warning("Bad line '" + line + "': " + e.getMessage());
            } catch (RuntimeException | LinkageError e) {
                Server.logger("Server").log(Level.SEVERE, "Error in line '" + line + "'", e);
            }
            // Time passes only here: the scheduler ticks once per non-blank, non-comment line,
            // even if that line failed. A real Paper server ticks on its own clock, about twenty
            // times a second. So a task queued while a line is handled runs before the next line
            // is read.
            server.getScheduler().tick();
        }
    }

    /** The line, stripped; raw keeps trailing spaces for tab completion and LuckPerms texts. */
    private void handle(String line, String raw) {
        if (line.startsWith("/")) {
            Dispatcher.run(server.getConsoleSender(), line);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join" -> join(words);
            case "quit" -> server.quit(player(word(words, 1)));
            case "perm" -> server.setPermission(word(words, 1), word(words, 2), bool(word(words, 3)));
            case "sel" -> SelectionLines.cuboid(player(word(words, 1)), number(words, 2), number(words, 3),
                    number(words, 4), number(words, 5), number(words, 6), number(words, 7));
            case "poly" -> polygon(words);
            case "block" -> block(words, 5).setType(material(word(words, 4)));
            case "look" -> {
                Block block = block(words, 4);
                Server.print("[look] " + block.getWorld().getName() + " " + block.getX() + " " + block.getY() + " "
                        + block.getZ() + " " + block.getType());
            }
            case "money" -> EconomyPlugin.setBalance(server.offlinePlayer(word(words, 1)), decimal(word(words, 2)));
            case "lp" -> LuckPermsPlugin.apply(player(word(words, 1)), word(words, 2), rest(raw, 3));
            case "teams" -> EventLines.teams();
            default -> playerLine(line, raw, words);
        }
    }

    /** {@code NAME /...}, {@code NAME tab /...}, {@code NAME verb ...} or {@code verb NAME ...}. */
    private void playerLine(String line, String raw, String[] words) {
        if (words.length > 1 && words[1].startsWith("/")) {
            Dispatcher.run(player(words[0]), rest(line, 1));
        } else if (words.length > 2 && words[1].equals("tab") && words[2].startsWith("/")) {
            Player player = player(words[0]);
            List<String> completions = Dispatcher.complete(player, rest(raw, 2));
            Server.print(("[" + player.getName() + " completions] " + String.join(", ", completions)).strip());
        } else if (words.length > 1 && EVENT_VERBS.contains(words[1])) {
            EventLines.handle(player(words[0]), words[1], args(words[1], rest(line, 2)));
        } else if (words.length > 1 && EVENT_VERBS.contains(words[0])) {
            EventLines.handle(player(words[1]), words[0], args(words[0], rest(line, 2)));
        } else {
            throw new BadLine("unknown action");
        }
    }

    /** {@code join NAME [op] [de_DE]}. */
    private void join(String[] words) {
        boolean op = false;
        Locale locale = Locale.US;
        for (int i = 2; i < words.length; i++) {
            if (words[i].equals("op")) {
                op = true;
            } else {
                String[] parts = words[i].split("_", 2);
                locale = parts.length == 2 ? Locale.of(parts[0], parts[1]) : Locale.of(parts[0]);
            }
        }
        server.join(word(words, 1), op, locale);
    }

    /** {@code poly NAME minY maxY x,z x,z ...}. */
    private void polygon(String[] words) {
        List<int[]> points = new ArrayList<>();
        for (int i = 4; i < words.length; i++) {
            String[] xz = words[i].split(",");
            if (xz.length != 2) {
                throw new BadLine("a point is x,z: " + words[i]);
            }
            points.add(new int[] {number(xz, 0), number(xz, 1)});
        }
        SelectionLines.polygon(player(word(words, 1)), number(words, 2), number(words, 3), points);
    }

    /** The block at words[1..3] in the world named at words[worldIndex], else in world. */
    private Block block(String[] words, int worldIndex) {
        int x = number(words, 1);
        int y = number(words, 2);
        int z = number(words, 3);
        String name = words.length > worldIndex ? words[worldIndex] : "world";
        World world = server.getWorld(name);
        if (world == null) {
            throw new BadLine("unknown world " + name);
        }
        return world.getBlockAt(x, y, z);
    }

    /** The words after the verb: for chat the text split at single spaces, so that joining them restores it. */
    private static String[] args(String verb, String rest) {
        if (rest.isEmpty()) {
            return new String[0];
        }
        return verb.equals("chat") ? rest.split(" ", -1) : rest.split("\\s+");
    }

    /** The line after its first n words. */
    private static String rest(String line, int n) {
        String rest = line.stripLeading();
        for (int i = 0; i < n; i++) {
            String[] parts = rest.split("\\s", 2);
            rest = parts.length < 2 ? "" : parts[1].stripLeading();
        }
        return rest;
    }

    private StandInPlayer player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new BadLine(name + " is not online");
        }
        return (StandInPlayer) player;
    }

    private static String word(String[] words, int index) {
        if (index >= words.length) {
            throw new BadLine("too few words");
        }
        return words[index];
    }

    private static int number(String[] words, int index) {
        try {
            return Integer.parseInt(word(words, index));
        } catch (NumberFormatException e) {
            throw new BadLine("not a whole number: " + words[index]);
        }
    }

    private static double decimal(String word) {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new BadLine("not a number: " + word);
        }
    }

    private static boolean bool(String word) {
        return switch (word) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new BadLine("not true or false: " + word);
        };
    }

    private static Material material(String name) {
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new BadLine("unknown material " + name);
        }
    }
}
