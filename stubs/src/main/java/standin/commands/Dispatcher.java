// Stand-in server part: standin.commands.Dispatcher, the server's Brigadier dispatcher for typed commands and tab completion.
package standin.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.command.brigadier.MessageComponentSerializer;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;

import standin.Server;

/**
 * Holds the registered command trees (by name and alias), parses a typed line word by word and runs
 * the command of the last node, and completes the word under the cursor.
 */
public final class Dispatcher {

    private record Source(CommandSender getSender) implements CommandSourceStack {
    }

    /** The nodes parsed so far and the values of the arguments among them. */
    private record Path(List<CommandNode<CommandSourceStack>> nodes, Map<String, Object> arguments) {
        Path with(CommandNode<CommandSourceStack> node, Object value) {
            List<CommandNode<CommandSourceStack>> n = new ArrayList<>(nodes);
            n.add(node);
            Map<String, Object> a = new HashMap<>(arguments);
            if (value != null)
                a.put(node.getName(), value);
            return new Path(n, a);
        }

        CommandContext<CommandSourceStack> context(Source source) {
            return new CommandContext<>(source, arguments, nodes.stream().map(ParsedCommandNode::new).toList());
        }
    }

    /** A complete parse (path set), or how far the best attempt got and the error it met, if any. */
    private record Outcome(Path path, int reached, CommandSyntaxException error) {
    }

    /** Label (command name or alias) to the command's tree. */
    private static final Map<String, LiteralCommandNode<CommandSourceStack>> commands = new LinkedHashMap<>();

    private static final Commands REGISTRAR = new Commands() {
        @Override
        public Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description,
                                    Collection<String> aliases) {
            // The stand-in server has no /help, so the description is not shown anywhere.
            Set<String> labels = new LinkedHashSet<>();
            commands.put(node.getName(), node);
            labels.add(node.getName());
            // An alias never takes the label of a command registered before.
            for (String alias : aliases)
                if (commands.putIfAbsent(alias, node) == null)
                    labels.add(alias);
            return labels;
        }
    };

    private Dispatcher() {
    }

    /** Runs every COMMANDS handler registered through any plugin's LifecycleEventManager. */
    public static void fireCommandsEvent() {
        ReloadableRegistrarEvent<Commands> event = () -> REGISTRAR;
        for (LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>> handler
                : LifecycleEvents.COMMANDS.handlers()) {
            try {
                handler.run(event);
            } catch (RuntimeException e) {
                severe("Could not run a COMMANDS lifecycle handler", e);
            }
        }
    }

    /** Parses and runs the line; every failure is answered to the sender as a server does. */
    public static void run(CommandSender sender, String lineWithSlash) {
        String input = withoutSlash(lineWithSlash).stripTrailing();
        Source source = new Source(sender);
        LiteralCommandNode<CommandSourceStack> root = root(source, input);
        if (root == null) {
            unknown(sender, input);
            return;
        }
        Outcome outcome = parse(source, input, labelEnd(input), root,
                new Path(List.of(), Map.of()).with(root, null));
        if (outcome.path() == null) {
            if (outcome.error() != null)
                tell(sender, outcome.error().getRawMessage());
            else
                unknown(sender, input);
            return;
        }
        List<CommandNode<CommandSourceStack>> nodes = outcome.path().nodes();
        Command<CommandSourceStack> command = nodes.getLast().getCommand();
        if (command == null) {
            unknown(sender, input);
            return;
        }
        try {
            command.run(outcome.path().context(source));
        } catch (CommandSyntaxException e) {
            tell(sender, e.getRawMessage());
        } catch (RuntimeException e) {
            severe("Command exception: /" + input + " (sender " + sender.getName() + ")", e);
            tell(sender, new LiteralMessage("An internal error occurred while attempting to perform this command"));
        }
    }

    /** The completions of the last, possibly empty, word of the line, sorted and without repeats. */
    public static List<String> complete(CommandSender sender, String lineWithSlash) {
        String input = withoutSlash(lineWithSlash);
        Source source = new Source(sender);
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (input.indexOf(' ') < 0) {
            // Still typing the command's label.
            for (Map.Entry<String, LiteralCommandNode<CommandSourceStack>> entry : commands.entrySet())
                if (entry.getKey().toLowerCase(Locale.ROOT).startsWith(input.toLowerCase(Locale.ROOT))
                        && entry.getValue().canUse(source))
                    result.add(entry.getKey());
            return List.copyOf(result);
        }
        LiteralCommandNode<CommandSourceStack> root = root(source, input);
        if (root == null)
            return List.of();
        suggest(source, input, labelEnd(input), root, new Path(List.of(), Map.of()).with(root, null), result);
        return List.copyOf(result);
    }

    private static String withoutSlash(String line) {
        return line.startsWith("/") ? line.substring(1) : line;
    }

    private static int labelEnd(String input) {
        int space = input.indexOf(' ');
        return space < 0 ? input.length() : space;
    }

    /** The command named by the line's first word, if the sender may use it. */
    private static LiteralCommandNode<CommandSourceStack> root(Source source, String input) {
        LiteralCommandNode<CommandSourceStack> root = commands.get(input.substring(0, labelEnd(input)));
        return root != null && root.canUse(source) ? root : null;
    }

    /**
     * The children that may read the word at start: a visible literal that matches it is taken
     * alone, otherwise every visible argument.
     */
    private static List<CommandNode<CommandSourceStack>> candidates(Source source, CommandNode<CommandSourceStack> node,
                                                                    String input, int start) {
        List<CommandNode<CommandSourceStack>> arguments = new ArrayList<>();
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            if (!child.canUse(source))
                continue;
            if (child instanceof LiteralCommandNode<CommandSourceStack> literal) {
                int end = start + literal.getName().length();
                if (input.startsWith(literal.getName(), start) && (end == input.length() || input.charAt(end) == ' '))
                    return List.of(literal);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /** Reads the child's word (or, for a greedy string, the rest) at start; returns the end position. */
    private static int read(CommandNode<CommandSourceStack> child, String input, int start, Object[] value)
            throws CommandSyntaxException {
        if (child instanceof ArgumentCommandNode<CommandSourceStack, ?> argument) {
            StringReader reader = new StringReader(input, start);
            value[0] = argument.getType().parse(reader);
            if (reader.canRead() && reader.peek() != ' ')
                throw new SimpleCommandExceptionType(new LiteralMessage(
                        "Expected whitespace to end one argument, but found trailing data")).create();
            return reader.getCursor();
        }
        value[0] = null;
        return start + child.getName().length();
    }

    /** Parses what follows node (which ends at cursor) to the end of the line, trying the children in order. */
    private static Outcome parse(Source source, String input, int cursor, CommandNode<CommandSourceStack> node, Path path) {
        if (cursor == input.length())
            return new Outcome(path, cursor, null);
        int start = cursor + 1;
        Outcome best = new Outcome(null, start, null);
        for (CommandNode<CommandSourceStack> child : candidates(source, node, input, start)) {
            Object[] value = new Object[1];
            Outcome outcome;
            try {
                int end = read(child, input, start, value);
                outcome = parse(source, input, end, child, path.with(child, value[0]));
            } catch (CommandSyntaxException e) {
                outcome = new Outcome(null, start, e);
            }
            if (outcome.path() != null)
                return outcome;
            // The attempt that got furthest explains the failure; at the same place an error beats none.
            if (outcome.reached() > best.reached() || outcome.reached() == best.reached() && best.error() == null)
                best = outcome;
        }
        return best;
    }

    /**
     * Walks down while a child reads a word that a space follows; then asks every visible child of
     * the node reached for the word that starts there.
     */
    private static void suggest(Source source, String input, int cursor, CommandNode<CommandSourceStack> node,
                                Path path, Set<String> result) {
        int start = cursor + 1;
        for (CommandNode<CommandSourceStack> child : candidates(source, node, input, start)) {
            Object[] value = new Object[1];
            try {
                int end = read(child, input, start, value);
                if (end < input.length()) {
                    suggest(source, input, end, child, path.with(child, value[0]), result);
                    return;
                }
            } catch (CommandSyntaxException e) {
                // This child cannot read the word; it may still suggest for it below.
            }
        }
        String remaining = input.substring(start).toLowerCase(Locale.ROOT);
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            if (!child.canUse(source))
                continue;
            if (child instanceof LiteralCommandNode<CommandSourceStack>) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(remaining))
                    result.add(child.getName());
            } else if (child instanceof ArgumentCommandNode<CommandSourceStack, ?> argument
                    && argument.getCustomSuggestions() != null) {
                SuggestionProvider<CommandSourceStack> provider = argument.getCustomSuggestions();
                try {
                    for (Suggestion suggestion : provider.getSuggestions(path.context(source),
                            new SuggestionsBuilder(input, start)).join().getList())
                        result.add(suggestion.getText());
                } catch (CommandSyntaxException e) {
                    // No suggestions from this argument.
                } catch (RuntimeException e) {
                    severe("Exception while completing /" + input, e);
                }
            }
        }
    }

    private static void unknown(CommandSender sender, String input) {
        tell(sender, new LiteralMessage("Unknown or incomplete command: /" + input));
    }

    private static void tell(CommandSender sender, Message message) {
        Component text = MessageComponentSerializer.message().deserialize(message);
        sender.sendMessage(text.colorIfAbsent(NamedTextColor.RED));
    }

    private static void severe(String what, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        Server.print("[SEVERE] " + what + "\n" + trace.toString().stripTrailing());
    }
}
