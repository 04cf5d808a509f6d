/*
 * Builds the Brigadier tree for the city command and handles each subcommand by resolving the
 * typed city name, checking preconditions and passing the actual change to the city service; the
 * service's boolean becomes the command result, Command.SINGLE_SUCCESS on success and 0 otherwise.
 * Access is gated per node with requires, so a branch is hidden from senders lacking its
 * permission. Shared helpers resolve the city argument (reporting unknown names with the known
 * ones), gather a city's plots from the plot service, format prices through the economy and wrap
 * lines in click-to-suggest components. Plot listing and paging are passed on to PlotListCommand.
 */
package com.github.torvavia.blockstead.commands;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.cities.City;
import com.github.torvavia.blockstead.cities.CityService;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.plots.Plot;
import com.github.torvavia.blockstead.util.BlocksteadFlags;
import com.github.torvavia.blockstead.util.PlayerLookup;
import com.github.torvavia.blockstead.util.Selections;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.sk89q.worldguard.protection.flags.StringFlag;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /city} — cities and their plots, including city info.
 *
 * <ul>
 *   <li>{@code list} — all cities.</li>
 *   <li>{@code info [city]} — details, including builders/greetings for staff and managers.</li>
 *   <li>{@code free <city>} — the city's free plots.</li>
 *   <li>{@code plots <city> [filter] [page]} — all plots, filterable by status.</li>
 *   <li>{@code teleport <city>} — go to a city.</li>
 *   <li>{@code create} / {@code redefine} / {@code remove} / {@code setspawn} /
 *       {@code price} — manage cities and city prices.</li>
 *   <li>{@code greeting} / {@code farewell} — message when entering/leaving the city.</li>
 *   <li>{@code trust} / {@code untrust} — manage the city's builders.</li>
 * </ul>
 */
public final class CityCommand {

    private CityCommand() { }

    /**
     * The plots branch is assembled before the main chain because its city node needs a child
     * literal for each filter value, added in a loop over a variable.
     */
    public static LiteralCommandNode<CommandSourceStack> build() {
        // /city plots <city> [filter] [page] — one literal per filter value;
        // without a filter all plots are listed.
        var plots = Commands.literal("plots")
                .requires(source -> source.getSender().hasPermission("bs.plot.list.all"));
        var plotsCity = cityArgument()
                .executes(context -> plots(context, PlotListCommand.Filter.ALL));
        // Every Filter value gets a literal, ALL included, so each key is a registered path. Both
        // the bare literal and the form with a page argument run the same handler, which reads the
        // page through PlotListCommand.requestedPage.
        for (PlotListCommand.Filter filter : PlotListCommand.Filter.values()) {
            plotsCity.then(Commands.literal(filter.key())
                    .executes(context -> plots(context, filter))
                    .then(PlotListCommand.page().executes(context -> plots(context, filter))));
        }

        // The root requires bs.city, and most branches add their own permission, so a sender needs
        // both to reach them. Bare /city and /city help both show the help list, and teleport and
        // tp are two literals built by the same helper.
        return Commands.literal("city")
                .requires(source -> source.getSender().hasPermission("bs.city"))
                .executes(CityCommand::help)
                .then(Commands.literal("help").executes(CityCommand::help))
                .then(Commands.literal("list").executes(CityCommand::list))
                .then(Commands.literal("info")
                        .executes(context -> info(context, false))
                        .then(cityArgument().executes(context -> info(context, true))))
                .then(Commands.literal("free")
                        .requires(source -> source.getSender().hasPermission("bs.plot.free"))
                        .then(cityArgument()
                                .executes(CityCommand::free)
                                .then(PlotListCommand.page().executes(CityCommand::free))))
                .then(plots.then(plotsCity))
                .then(teleport("teleport"))
                .then(teleport("tp"))

                .then(Commands.literal("setspawn")
                        .requires(source -> source.getSender().hasPermission("bs.city.manage"))
                        .then(cityArgument()
                                .executes(context -> setSpawn(context, false))
                                .then(Commands.literal("none")
                                        .executes(context -> setSpawn(context, true)))))

                .then(Commands.literal("create")
                        .requires(source -> source.getSender().hasPermission("bs.city.manage"))
                        .then(CommandSupport.withHeights(
                                Commands.argument("name", StringArgumentType.word()),
                                CityCommand::create)))
                .then(Commands.literal("redefine")
                        .requires(source -> source.getSender().hasPermission("bs.city.manage"))
                        .then(CommandSupport.withHeights(cityArgument(), CityCommand::redefine)))
                .then(Commands.literal("remove")
                        .requires(source -> source.getSender().hasPermission("bs.city.manage"))
                        .then(cityArgument().executes(CityCommand::remove)))

                .then(Commands.literal("price")
                        .requires(source -> source.getSender().hasPermission("bs.city.manage"))
                        .then(cityArgument()
                                .then(Commands.literal("none")
                                        .executes(context -> price(context, null)))
                                .then(Commands.argument("price", IntegerArgumentType.integer(0))
                                        .executes(context -> price(context,
                                                IntegerArgumentType.getInteger(context, "price"))))))

                .then(text("greeting", BlocksteadFlags.GREETING))
                .then(text("farewell", BlocksteadFlags.FAREWELL))

                .then(Commands.literal("trust")
                        .requires(source -> source.getSender().hasPermission("bs.city.trust"))
                        .then(cityArgument()
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(PlayerLookup::suggestOnlineNames)
                                        .executes(context -> trust(context, true)))))
                .then(Commands.literal("untrust")
                        .requires(source -> source.getSender().hasPermission("bs.city.trust"))
                        .then(cityArgument()
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(CityCommand::suggestBuilders)
                                        .executes(context -> trust(context, false)))))
                .build();
    }

    // ---- Commands ----

    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSender sender = context.getSource().getSender();
        Messages.send(sender, "help.city-header");
        // Each row holds the permission, the message key and the command to pre-fill. The trailing
        // space after commands that take arguments leaves the cursor ready for the next word when
        // the line is clicked. /city list takes none and has no trailing space.
        String[][] lines = {
            {"bs.city", "help.city-list", "/city list"},
            {"bs.city", "help.city-info", "/city info "},
            {"bs.city.tp", "help.city-tp", "/city teleport "},
            {"bs.plot.free", "help.city-free", "/city free "},
            {"bs.plot.list.all", "help.city-plots", "/city plots "},
            {"bs.city.manage", "help.city-create", "/city create "},
            {"bs.city.manage", "help.city-redefine", "/city redefine "},
            {"bs.city.manage", "help.city-remove", "/city remove "},
            {"bs.city.manage", "help.city-setspawn", "/city setspawn "},
            {"bs.city.manage", "help.city-price", "/city price "},
            {"bs.city.manage", "help.city-greeting", "/city greeting "},
            {"bs.city.manage", "help.city-farewell", "/city farewell "},
            {"bs.city.trust", "help.city-trust", "/city trust "},
            {"bs.city.trust", "help.city-untrust", "/city untrust "},
        };
        // Rows use the same permission as the branch they describe. For example, a sender with
        // only bs.city sees just the list and info rows.
        for (String[] line : lines) {
            if (sender.hasPermission(line[0])) {
                sender.sendMessage(clickable(sender, Messages.get(sender, line[1]), line[2]));
            }
        }
        return Command.SINGLE_SUCCESS;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSender sender = context.getSource().getSender();
        List<City> cities = cities().getCities();
        // No cities sends a dedicated message and still counts as success.
        if (cities.isEmpty()) {
            Messages.send(sender, "city.list-empty");
            return Command.SINGLE_SUCCESS;
        }
        Messages.send(sender, "city.list-header", Messages.arg("count", cities.size()));
        // plotsOf is called once per city. The total and the free count both come from that one
        // list.
        for (City city : cities) {
            List<Plot> plots = plotsOf(city);
            Component line = Messages.get(sender, "city.list-entry",
                    Messages.arg("city", city.name()),
                    Messages.arg("world", city.world().getName()),
                    Messages.arg("plots", plots.size()),
                    Messages.arg("free", plots.stream().filter(Plot::isFree).count()),
                    Messages.arg("price", priceText(city)));
            // Clicking an entry pre-fills /city info with that city's name.
            sender.sendMessage(clickable(sender, line, "/city info " + city.name()));
        }
        return Command.SINGLE_SUCCESS;
    }

    /** {@code /city info [city]} — the name is optional for players "inside" a city. */
    private static int info(CommandContext<CommandSourceStack> context, boolean named) {
        CommandSender sender = context.getSource().getSender();
        City city;
        // With a name, findCity has already reported an unknown city, so the null check below just
        // exits. Without one, a player gets the city at their current location, while the console
        // must name a city.
        if (named) {
            city = findCity(context);
        } else if (sender instanceof Player player) {
            city = cities().cityAt(player.getLocation()).orElse(null);
            if (city == null) {
                Messages.send(sender, "city.not-in-city");
                return 0;
            }
        } else {
            Messages.send(sender, "city.console-need-name");
            return 0;
        }
        if (city == null) {
            return 0;
        }

        List<Plot> plots = plotsOf(city);
        Messages.send(sender, "city.info-header", Messages.arg("city", city.name()),
                Messages.arg("world", city.world().getName()));

        // Height bounds appear only when Selections reports the region as height-limited. Bottom
        // and top are the y values of the region's minimum and maximum corners.
        if (Selections.isHeightLimited(city.region(), city.world())) {
            Messages.send(sender, "city.info-height",
                    Messages.arg("bottom", city.region().getMinimumPoint().y()),
                    Messages.arg("top", city.region().getMaximumPoint().y()));
        }
        Messages.send(sender, "city.info-plots", Messages.arg("plots", plots.size()),
                Messages.arg("free", plots.stream().filter(Plot::isFree).count()));
        // The message key tells whether the city has its own price or uses the config default.
        // priceText picks the same amount either way.
        boolean ownPrice = city.price().isPresent();
        Messages.send(sender, ownPrice ? "city.info-price-city" : "city.info-price-default",
                Messages.arg("price", priceText(city)));

        // Only staff (bs.city.trust) and managers (bs.city.manage) see the builder list.
        if (sender.hasPermission("bs.city.trust") || sender.hasPermission("bs.city.manage")) {
            // Builder UUIDs are turned into names and sorted alphabetically. An empty joined
            // string selects the no-builders message.
            String trusted = city.builderIds().stream()
                    .map(PlayerLookup::nameOf).sorted().collect(Collectors.joining(", "));
            Messages.send(sender, trusted.isEmpty() ? "city.info-builders-none" : "city.info-builders",
                    Messages.arg("names", trusted));
        }
        // Spawn status and the greeting and farewell texts are shown only to senders with
        // bs.city.manage.
        if (sender.hasPermission("bs.city.manage")) {
            Messages.send(sender, cities().hasSpawn(city)
                    ? "city.info-spawn-set" : "city.info-spawn-none");
            Messages.send(sender, "city.info-greeting",
                    Messages.arg("text", describeText(sender, city, BlocksteadFlags.GREETING)));
            Messages.send(sender, "city.info-farewell",
                    Messages.arg("text", describeText(sender, city, BlocksteadFlags.FAREWELL)));
        }
        // The teleport hint is offered only to players, because the teleport handler requires a
        // player.
        if (sender instanceof Player && sender.hasPermission("bs.city.tp")) {
            String command = "/city teleport " + city.name();
            sender.sendMessage(clickable(sender,
                    Messages.get(sender, "city.info-tp-hint", Messages.arg("command", command)), command));
        }
        // The free-plots hint appears only if at least one plot in the city is free.
        if (sender.hasPermission("bs.plot.free") && plots.stream().anyMatch(Plot::isFree)) {
            String command = "/city free " + city.name();
            sender.sendMessage(clickable(sender,
                    Messages.get(sender, "city.info-free-hint", Messages.arg("command", command)), command));
        }
        return Command.SINGLE_SUCCESS;
    }

    private static int free(CommandContext<CommandSourceStack> context) {
        City city = findCity(context);
        if (city == null) {
            return 0;
        }
        // Plots are filtered to free ones before the list and page go to PlotListCommand. The
        // command string ends with a space, matching the shape /city free <city> [page].
        List<Plot> free = plotsOf(city).stream().filter(Plot::isFree).toList();
        return PlotListCommand.sendFree(context.getSource().getSender(), free,
                PlotListCommand.requestedPage(context), "/city free " + city.name() + " ");
    }

    private static int plots(CommandContext<CommandSourceStack> context, PlotListCommand.Filter filter) {
        City city = findCity(context);
        if (city == null) {
            return 0;
        }
        // The command string always includes the filter key, even when no filter literal was typed
        // and ALL is used. Because every Filter value has a registered literal, the string still
        // matches a real path. For a city named Ost it is "/city plots Ost " followed by the key
        // and a space.
        return PlotListCommand.sendAll(context.getSource().getSender(), plotsOf(city),
                filter, PlotListCommand.requestedPage(context),
                "/city plots " + city.name() + " " + filter.key() + " ");
    }

    private static int create(CommandContext<CommandSourceStack> context) {
        Player player = CommandSupport.requirePlayer(context);
        // The && short-circuits, so the service is only called when requirePlayer returned a
        // player. The heights come from the optional arguments that CommandSupport.withHeights
        // attached under the name node.
        return player != null && cities().create(player,
                StringArgumentType.getString(context, "name"), CommandSupport.heights(context))
                ? Command.SINGLE_SUCCESS : 0;
    }

    private static int redefine(CommandContext<CommandSourceStack> context) {
        Player player = CommandSupport.requirePlayer(context);
        // The sender is checked before the city is looked up. A console sender is therefore
        // stopped before any unknown-city message is sent.
        if (player == null) {
            return 0;
        }
        City city = findCity(context);
        return city != null && cities().redefine(player, city, CommandSupport.heights(context))
                ? Command.SINGLE_SUCCESS : 0;
    }

    /**
     * {@code /city teleport <city>} and its short alias {@code /city tp <city>}.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> teleport(String name) {
        // Called twice from build, for teleport and tp, so both aliases share the permission and
        // the handler.
        return Commands.literal(name)
                .requires(source -> source.getSender().hasPermission("bs.city.tp"))
                .then(cityArgument().executes(CityCommand::teleport));
    }

    private static int teleport(CommandContext<CommandSourceStack> context) {
        Player player = CommandSupport.requirePlayer(context);
        if (player == null) {
            return 0;
        }
        City city = findCity(context);
        if (city == null) {
            return 0;
        }
        // The permission check runs only after a player and a known city are resolved.
        // bs.city.manage is passed on to CommandSupport.teleportAllowed.
        if (!CommandSupport.teleportAllowed(player, "bs.city.manage")) {
            return 0;
        }
        // An empty Optional means the service found no teleport spot for the city. The player is
        // told so, and the command fails.
        Optional<Location> target = cities().getTeleportLocation(city);
        if (target.isEmpty()) {
            Messages.send(player, "city.tp-no-spot", Messages.arg("city", city.name()));
            return 0;
        }
        // teleportAsync returns a future that is not awaited, so the done message is sent before
        // the teleport has finished.
        player.teleportAsync(target.get());
        Messages.send(player, "city.tp-done", Messages.arg("city", city.name()));
        return Command.SINGLE_SUCCESS;
    }

    private static int setSpawn(CommandContext<CommandSourceStack> context, boolean clear) {
        City city = findCity(context);
        if (city == null) {
            return 0;
        }
        // Clearing the spawn works for any sender, including the console. Setting it requires a
        // player, who is passed to the service.
        if (clear) {
            return cities().clearSpawn(context.getSource().getSender(), city)
                    ? Command.SINGLE_SUCCESS : 0;
        }
        Player player = CommandSupport.requirePlayer(context);
        return player != null && cities().setSpawn(player, city) ? Command.SINGLE_SUCCESS : 0;
    }

    private static int remove(CommandContext<CommandSourceStack> context) {
        CommandSender sender = context.getSource().getSender();
        City city = findCity(context);
        if (city == null) {
            return 0;
        }
        // Removing a city asks for confirmation first.
        if (!CommandSupport.confirmed(sender,
                "city-remove:" + city.world().getName() + ":" + city.id(),
                Messages.get(sender, "city.remove-confirm", Messages.arg("city", city.name())))) {
            return 0;
        }
        return cities().remove(sender, city) ? Command.SINGLE_SUCCESS : 0;
    }

    private static int price(CommandContext<CommandSourceStack> context, Integer price) {
        City city = findCity(context);
        // null, coming from the none literal, is passed straight to the service. The integer
        // argument has a minimum of 0, so the parser rejects negative prices.
        return city != null && cities().setPrice(context.getSource().getSender(), city, price)
                ? Command.SINGLE_SUCCESS : 0;
    }

    /**
     * Shared builder for {@code /city greeting} and {@code /city farewell}. The text is
     * one greedy argument; the keywords "default" and "off" are suggested.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> text(String name, StringFlag flag) {
        return Commands.literal(name)
                .requires(source -> source.getSender().hasPermission("bs.city.manage"))
                .then(cityArgument()
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .suggests((context, builder) -> {
                                    // Only keywords starting with the typed text are suggested.
                                    // The input is lower-cased and both keywords are lower case,
                                    // so the match ignores case.
                                    for (String keyword : List.of("default", "off")) {
                                        if (keyword.startsWith(builder.getRemainingLowerCase())) {
                                            builder.suggest(keyword);
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    City city = findCity(context);
                                    if (city == null) {
                                        return 0;
                                    }
                                    // The text is stripped before matching, so " Off " counts as
                                    // off. Any other text is stored with its surrounding
                                    // whitespace removed. The three outcomes match describeText,
                                    // which shows null as default and an empty string as off.
                                    String text = StringArgumentType.getString(context, "text").strip();
                                    // "default" clears the value,
                                    // "off" stores an empty text.
                                    String value = text.equalsIgnoreCase("default") ? null
                                            : text.equalsIgnoreCase("off") ? "" : text;
                                    return cities().setText(context.getSource().getSender(),
                                            city, flag, value) ? Command.SINGLE_SUCCESS : 0;
                                })));
    }

    private static int trust(CommandContext<CommandSourceStack> context, boolean allow) {
        CommandSender sender = context.getSource().getSender();
        City city = findCity(context);
        if (city == null) {
            return 0;
        }
        String name = StringArgumentType.getString(context, "name");
        // The name is resolved to an OfflinePlayer before the service is called. An unknown name
        // sends person.unknown and fails without touching the city.
        OfflinePlayer target = PlayerLookup.findByName(name);
        if (target == null) {
            Messages.send(sender, "person.unknown", Messages.arg("name", name));
            return 0;
        }
        boolean done = allow ? cities().trust(sender, city, target)
                : cities().untrust(sender, city, target);
        return done ? Command.SINGLE_SUCCESS : 0;
    }

    // ---- Suggestions and helpers ----

    private static RequiredArgumentBuilder<CommandSourceStack, String> cityArgument() {
        // Every city subcommand names this argument "city", which findCity and suggestBuilders
        // read back. Because it is a single word, a city name containing spaces can't be typed
        // here.
        return Commands.argument("city", StringArgumentType.word()).suggests(CityCommand::suggestCities);
    }

    /** Suggests all city names while typing. */
    private static CompletableFuture<Suggestions> suggestCities(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String input = builder.getRemainingLowerCase();
        for (City city : cities().getCities()) {
            // Matching ignores case, but the suggestion keeps the city's own spelling.
            if (city.name().toLowerCase().startsWith(input)) {
                builder.suggest(city.name());
            }
        }
        return builder.buildFuture();
    }

    /** Suggests the builders of the already typed city, for {@code untrust}. */
    private static CompletableFuture<Suggestions> suggestBuilders(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String input = builder.getRemainingLowerCase();
        // The city is found from the name already typed in the earlier argument. If that name
        // matches no city, nothing is suggested.
        cities().findCity(StringArgumentType.getString(context, "city")).ifPresent(city -> {
            for (UUID id : city.builderIds()) {
                String name = PlayerLookup.nameOf(id);
                if (name.toLowerCase().startsWith(input)) {
                    builder.suggest(name);
                }
            }
        });
        return builder.buildFuture();
    }

    /**
     * Returns null after messaging the sender, so callers only need to return 0. Known names are
     * joined with commas, and a separate key is used when no city exists at all.
     */
    private static City findCity(CommandContext<CommandSourceStack> context) {
        String name = StringArgumentType.getString(context, "city");
        City city = cities().findCity(name).orElse(null);
        if (city == null) {
            String known = cities().getCities().stream()
                    .map(City::name).collect(Collectors.joining(", "));
            Messages.send(context.getSource().getSender(),
                    known.isEmpty() ? "city.unknown-none" : "city.unknown",
                    Messages.arg("city", name), Messages.arg("cities", known));
        }
        return city;
    }

    private static List<Plot> plotsOf(City city) {
        // All plots of the city's world are fetched from the plot service and given to plotsIn
        // together with the city.
        return cities().plotsIn(city, Blockstead.getPlotService().getPlots(city.world()));
    }

    /** The formatted plot price of city {@code city}: own price, otherwise the default. */
    private static String priceText(City city) {
        // Display formatting of the amount, such as currency, is left to the economy.
        return Blockstead.getEconomy().format(
                city.price().orElse(Blockstead.getPluginConfig().getPlotPrice()));
    }

    /** Description of a city flag for display: default, switched off or custom text. */
    private static Component describeText(CommandSender sender, City city, StringFlag flag) {
        // A null flag is treated like an unset value and described as default.
        String text = flag == null ? null : city.region().getFlag(flag);
        if (text == null) {
            return Messages.get(sender, "city.text-is-default");
        }
        // An empty string is what the off keyword stores in text(), so it reads back here as
        // switched off.
        if (text.isEmpty()) {
            return Messages.get(sender, "city.text-is-off");
        }
        return Component.text(text);
    }

    /** Makes a line clickable: it suggests the command and shows a hover hint. */
    private static Component clickable(CommandSender sender, Component line, String command) {
        // The hover hint shows the command with its trailing space stripped. The click event still
        // pre-fills the unstripped command, so the cursor lands after the space.
        return line.clickEvent(ClickEvent.suggestCommand(command))
                .hoverEvent(HoverEvent.showText(Messages.get(sender, "help.click-hint",
                        Messages.arg("command", command.strip()))));
    }

    private static CityService cities() {
        // The service is fetched from the plugin on every call, not held in a field.
        return Blockstead.getCities();
    }
}
