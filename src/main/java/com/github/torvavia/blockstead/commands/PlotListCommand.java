package com.github.torvavia.blockstead.commands;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.plots.Plot;
import com.github.torvavia.blockstead.util.PlayerLookup;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sk89q.worldedit.math.BlockVector3;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.generator.WorldInfo;

/**
 * The paginated plot listings: the full one ({@code /plot plots}, adding
 * {@code *}/world/page and the state filters {@code all}/{@code free}/{@code taken})
 * and the free-plot one ({@code /plot free}, clickable as {@code /plot info}
 * rather than teleport).
 */
final class PlotListCommand {

    /**
     * Entries per page. Both Page.of and pageCount depend on it.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Stands for every world in place of a world name.
     */
    private static final String ALL_WORLDS = "*";

    /**
     * The states {@code /plot plots} can be filtered by.
     */
    enum Filter {
        /**
         * Each key() becomes a literal subcommand and reappears in the navigation commands, so
         * renaming a constant renames the command.
         */
        ALL(plot -> true),
        FREE(Plot::isFree),
        TAKEN(plot -> !plot.isFree());

        final Predicate<Plot> test;

        Filter(Predicate<Plot> test) {
            this.test = test;
        }

        String key() {
            return name().toLowerCase();
        }
    }

    private PlotListCommand() {
    }

    /**
     * {@code /plot plots}: every plot, optionally filtered by state;
     * {@code /plot plots taken} lists the occupied ones only.
     * Requires {@code bs.plot.list.all}.
     */
    static LiteralArgumentBuilder<CommandSourceStack> plots() {
        // With no filter given this lists every plot, the same as Filter.ALL.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("plots")
                .requires(source -> source.getSender().hasPermission("bs.plot.list.all"))
                .executes(context -> showAll(context, Filter.ALL));
        for (Filter filter : Filter.values()) {
            root.then(withWorldAndPage(Commands.literal(filter.key()),
                    context -> showAll(context, filter)));
        }
        return root;
    }

    /**
     * {@code /plot free}: every free plot, in a world, or across all of
     * them with {@code *}. Requires {@code bs.plot.free}.
     */
    static LiteralArgumentBuilder<CommandSourceStack> free() {
        return withWorldAndPage(Commands.literal("free")
                .requires(source -> source.getSender().hasPermission("bs.plot.free")),
                PlotListCommand::showFree);
    }

    private static int showAll(CommandContext<CommandSourceStack> context, Filter filter) throws CommandSyntaxException {
        World world = world(context);
        // All plots go in unfiltered so the header totals cover the whole world or set of worlds.
        // sendAll applies the filter itself.
        return sendAll(context.getSource().getSender(), plots(world, plot -> true), filter,
                requestedPage(context), "/plot plots " + filter.key() + " " + worldName(world) + " ");
    }

    private static int showFree(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        World world = world(context);
        // This list already holds only free plots, so the header count is the free count.
        return sendFree(context.getSource().getSender(), plots(world, Plot::isFree),
                requestedPage(context), "/plot free " + worldName(world) + " ");
    }

    /**
     * Lists every plot of {@code all} that passes {@code filter}: a header with
     * the totals across all of {@code all}, whatever the filter selects, then one
     * entry per listed plot -- taken ones with their owners -- each suggesting its
     * {@code /plot tp}. Returns 0 when the page does not exist, 1 otherwise.
     */
    static int sendAll(CommandSender sender, List<Plot> all, Filter filter, int pageNumber, String commandWithoutPage) {
        // The page is sized by the filtered list, while the header totals come from the whole
        // list.
        List<Plot> selected = all.stream().filter(filter.test).toList();
        long freeCount = all.stream().filter(Plot::isFree).count();
        Page page = page(sender, pageNumber, selected.size());
        if (page == null) {
            return 0;
        }
        Messages.send(sender, "plots.header",
                Messages.arg("count", all.size()),
                Messages.arg("free", freeCount),
                Messages.arg("page", page.number()),
                Messages.arg("pages", page.count()));
        // The header is still sent for an empty result, showing page 1 of 1.
        if (selected.isEmpty()) {
            Messages.send(sender, "plots.none");
            return Command.SINGLE_SUCCESS;
        }
        for (Plot plot : page.of(selected)) {
            String tp = "/plot tp " + plot.id() + " " + plot.world().getName();
            Component line = plot.isFree()
                    ? Messages.get(sender, "plots.entry-free",
                    Messages.arg("id", plot.id()), Messages.arg("location", location(plot)),
                    Messages.arg("size", size(plot)))
                    : Messages.get(sender, "plots.entry-taken",
                    Messages.arg("id", plot.id()), Messages.arg("location", location(plot)),
                    Messages.arg("owners", owners(plot)), Messages.arg("size", size(plot)));
            sender.sendMessage(clickable(sender, line, tp));
        }
        sendNavigation(sender, page, commandWithoutPage);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Lists every plot of {@code free}: one paginated entry per plot with its id,
     * location, size, and price, clickable into its {@code /plot info}. Returns
     * 0 when the page does not exist, 1 otherwise.
     */
    static int sendFree(CommandSender sender, List<Plot> free, int pageNumber,
                        String commandWithoutPage) {
        // Checked before the empty test. An empty list still has one page, so page 1 always
        // passes.
        Page page = page(sender, pageNumber, free.size());
        if (page == null) {
            return 0;
        }
        // Unlike sendAll, an empty list sends only the none message and no header.
        if (free.isEmpty()) {
            Messages.send(sender, "free.none");
            return Command.SINGLE_SUCCESS;
        }
        Messages.send(sender, "free.header",
                Messages.arg("count", free.size()), Messages.arg("page", page.number()),
                Messages.arg("pages", page.count()));
        for (Plot plot : page.of(free)) {
            String info = "/plot info " + plot.id() + " " + plot.world().getName();
            String price = Blockstead.getEconomy().format(
                    Blockstead.getPlotService().priceOf(plot).amount());
            Component line = Messages.get(sender, "free.entry",
                    Messages.arg("id", plot.id()), Messages.arg("location", location(plot)),
                    Messages.arg("size", size(plot)), Messages.arg("price", price));
            sender.sendMessage(clickable(sender, line, info));
        }
        sendNavigation(sender, page, commandWithoutPage);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * One page of a listing and the entry range it covers.
     */
    private record Page(int number, int count) {
        <T> List<T> of(List<T> items) {
            // Page 3 of 25 entries runs from 20 to min(30, 25), giving entries 20 to 24. The min
            // calls keep subList in range.
            int from = (number - 1) * PAGE_SIZE;
            return items.subList(Math.min(from, items.size()), Math.min(from + PAGE_SIZE, items.size()));
        }
    }

    private static Page page(CommandSender sender, int number, int items) {
        // An empty listing still counts as one page, so page 1 exists and the none message can be
        // shown.
        int count = Math.max(1, pageCount(items));
        // The page argument has a minimum of 1, so only pages past the end can be missing.
        if (number > count) {
            Messages.send(sender, "plots.page-missing",
                    Messages.arg("page", number), Messages.arg("pages", count));
            return null;
        }
        return new Page(number, count);
    }

    private static int pageCount(int items) {
        // Ceiling division: 25 entries give (25 + 9) / 10 = 3 pages, and 0 entries give 0.
        return (items + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * The optional {@code page} argument, the first page when absent.
     */
    static int requestedPage(CommandContext<CommandSourceStack> context) {
        return hasArgument(context, "page")
                ? IntegerArgumentType.getInteger(context, "page") : 1;
    }

    /**
     * Previous // page x of y // next, the neighbouring pages as buttons rerunning
     * the command with the new page.
     */
    private static void sendNavigation(CommandSender sender, Page page, String commandWithoutPage) {
        // A single page gets no navigation line.
        if (page.count() <= 1) {
            return;
        }
        Component navigation = Component.empty();
        if (page.number() > 1) {
            // commandWithoutPage already ends in a space, so the page number completes the
            // command.
            navigation = navigation.append(Messages.get(sender, "plots.previous")
                            .clickEvent(ClickEvent.runCommand(commandWithoutPage + (page.number() - 1))))
                    .append(Component.text("  "));
        }
        navigation = navigation.append(Messages.get(sender, "plots.page",
                Messages.arg("page", page.number()), Messages.arg("pages", page.count())));
        if (page.number() < page.count()) {
            navigation = navigation.append(Component.text("  "))
                    .append(Messages.get(sender, "plots.next")
                            .clickEvent(ClickEvent.runCommand(commandWithoutPage + (page.number() + 1))));
        }
        sender.sendMessage(navigation);
    }

    /**
     * {@code node} alone, with a world, a {@code *}, and each of them with a page
     * behind it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> withWorldAndPage(
            LiteralArgumentBuilder<CommandSourceStack> node, Command<CommandSourceStack> command) {
        // The world argument and * are both optional, and a page can only follow one of them.
        return node.executes(command)
                .then(PlotCommand.worldArgument().executes(command).then(page().executes(command)))
                .then(Commands.literal(ALL_WORLDS).executes(command).then(page().executes(command)));
    }

    /**
     * The optional listing page, counted from the first.
     */
    static RequiredArgumentBuilder<CommandSourceStack, Integer> page() {
        return Commands.argument("page", IntegerArgumentType.integer(1));
    }

    /**
     * The world a listing is limited to: the world argument, or {@code null} for
     * all of them when none was given.
     */
    private static World world(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // No world argument covers both the bare command and the * literal.
        return hasArgument(context, "world") ? PlotCommand.worldArgument(context) : null;
    }

    private static String worldName(World world) {
        // A null world reads back as *, so navigation reruns the listing over all worlds.
        return world == null ? ALL_WORLDS : world.getName();
    }

    private static boolean hasArgument(CommandContext<CommandSourceStack> context, String name) {
        try {
            // Brigadier throws IllegalArgumentException for an argument that was not parsed.
            // Object as the type accepts any argument that is present.
            context.getArgument(name, Object.class);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The plots matching {@code filter} in one world, or in all of them, sorted by
     * world name, when the world is {@code null}.
     */
    private static List<Plot> plots(World world, Predicate<Plot> filter) {
        List<World> worlds = world != null
                ? List.of(world)
                : Bukkit.getWorlds().stream().sorted(Comparator.comparing(WorldInfo::getName)).toList();
        List<Plot> result = new ArrayList<>();
        for (World candidate : worlds) {
            Blockstead.getPlotService().getPlots(candidate).stream()
                    .filter(filter)
                    .forEach(result::add);
        }
        return result;
    }

    /**
     * The plot's position: its city when there is one, then the world.
     */
    private static String location(Plot plot) {
        // A plot outside any city shows only the world name.
        return Blockstead.getCities().cityOf(plot)
                .map(city -> city.name() + ", ").orElse("") + plot.world().getName();
    }

    /**
     * The plot's footprint, {@code width×depth}.
     */
    private static String size(Plot plot) {
        BlockVector3 min = plot.region().getMinimumPoint();
        BlockVector3 max = plot.region().getMaximumPoint();
        // Region bounds are inclusive, hence the +1: x from 0 to 15 is 16 blocks wide.
        return (max.x() - min.x() + 1) + "×" + (max.z() - min.z() + 1);
    }

    /**
     * The plot's owners' names, sorted and comma separated.
     */
    private static String owners(Plot plot) {
        // Sorting by name keeps the owner list in the same order on every call.
        return plot.ownerIds().stream()
                .map(PlayerLookup::nameOf)
                .sorted()
                .collect(Collectors.joining(", "));
    }

    private static Component clickable(CommandSender sender, Component line, String command) {
        // Suggesting rather than running puts the command in the chat box for the player to send.
        return line.clickEvent(ClickEvent.suggestCommand(command))
                .hoverEvent(HoverEvent.showText(Messages.get(sender, "help.click-hint",
                        Messages.arg("command", command))));
    }
}
