/*
 * Builds the Paper Brigadier tree for /plot, with player and staff subcommands that are each
 * hidden behind a permission check, and routes every executor to a static handler here. Most
 * handlers find their target plot through findPlot, using an explicit id with an optional world or
 * the plot under the player. They then pass the real change to the PlotService returned by
 * Blockstead, wrapped in CommandSupport.run. The shared builders idWithWorld, plotIdArgument and
 * worldArgument give many subcommands the same "id [world] [reset]" shape and tab completion. The
 * only state kept here is a static map of when each player last wiped a plot, used for the unclaim
 * cooldown.
 */
package com.github.torvavia.blockstead.commands;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.economy.EconomyService;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.plots.CreatePlot;
import com.github.torvavia.blockstead.plots.HomeService;
import com.github.torvavia.blockstead.plots.Plot;
import com.github.torvavia.blockstead.plots.PlotService;
import com.github.torvavia.blockstead.roles.PlotRight;
import com.github.torvavia.blockstead.util.PlayerLookup;
import com.github.torvavia.blockstead.util.Selections;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.command.brigadier.MessageComponentSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

/**
 * Holds only static members; the Brigadier node returned by build() is the sole entry point.
 */
public final class PlotCommand {

    /**
     * Callback that idWithWorld invokes once it knows which optional tokens were typed; handlers
     * that ignore the reset flag name the parameter none.
     */
    @FunctionalInterface
    private interface PlotHandler {
        /**
         * The world is null when no world token was given, and reset is true only when the
         * trailing "reset" literal was present.
         */
        int handle(CommandContext<CommandSourceStack> context, World world, boolean reset)
                throws CommandSyntaxException;
    }

    /**
     * Maps a player's UUID to the epoch millis of their last successful wiping unclaim. Only
     * unclaim writes it, and resetCooldownOver reads and prunes it. It is static, so it lasts for
     * the class's lifetime and is not persisted here.
     */
    private static final Map<UUID, Long> lastReset = new HashMap<>();

    /**
     * Private so the class is never instantiated.
     */
    private PlotCommand() {
    }

    /**
     * The root node requires bs.plot, and most subcommands add their own requires predicate.
     * Brigadier evaluates these per source, so a sender who lacks a permission neither sees nor
     * completes that branch. The argument form of "list" is gated by bs.plot.list.others while
     * bare "list" stays open to anyone with bs.plot. "teleport" and "tp" are built by the same
     * helper, so they behave identically. Executors that pass null for the id or world ask
     * findPlot to use the plot under the player or the player's current world.
     */
    public static LiteralCommandNode<CommandSourceStack> build() {
        return Commands.literal("plot")
                .requires(source -> source.getSender().hasPermission("bs.plot"))
                .executes(PlotCommand::help)
                .then(Commands.literal("help").executes(PlotCommand::help))
                .then(Commands.literal("info")
                        .executes(context -> info(context, null, null))
                        .then(idWithWorld((sender, plot) -> true, false,
                                (context, world, none) -> info(context, idArgument(context), world))))
                .then(Commands.literal("claim")
                        .requires(source -> source.getSender().hasPermission("bs.plot.claim"))
                        .executes(context -> claim(context, null))
                        .then(plotIdArgument((sender, plot) -> plot.isFree())
                                .executes(context -> claim(context, idArgument(context)))))
                .then(Commands.literal("unclaim")
                        .requires(source -> source.getSender().hasPermission("bs.plot.unclaim"))
                        .executes(context -> unclaim(context, null, false))
                        .then(Commands.literal("reset").executes(context -> unclaim(context, null, true)))
                        .then(plotIdArgument((sender, plot) -> plot.isOwner(sender.getUniqueId()))
                                .executes(context -> unclaim(context, idArgument(context), false))
                                .then(Commands.literal("reset").executes(context -> unclaim(context, idArgument(context), true)))))
                .then(Commands.literal("list")
                        .executes(PlotCommand::listOwn)
                        .then(Commands.argument("name", StringArgumentType.word())
                                .requires(source -> source.getSender().hasPermission("bs.plot.list.others"))
                                .suggests(PlayerLookup::suggestOnlineNames)
                                .executes(PlotCommand::listOther)))
                .then(PlotListCommand.plots())
                .then(PlotListCommand.free())
                .then(Commands.literal("home")
                        .requires(source -> source.getSender().hasPermission("bs.plot.home"))
                        .executes(PlotCommand::home)
                        .then(Commands.literal("set").executes(PlotCommand::homeSet)))
                .then(Commands.literal("trust")
                        .requires(source -> source.getSender().hasPermission("bs.plot.trust"))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(PlayerLookup::suggestOnlineNames)
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(PlotCommand::suggestRoles)
                                        .executes(context -> trust(context, null, null))
                                        .then(idWithWorld(PlotCommand::canManage, false,
                                                (context, world, none) -> trust(context, idArgument(context), world))))))
                .then(Commands.literal("untrust")
                        .requires(source -> source.getSender().hasPermission("bs.plot.trust"))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(PlayerLookup::suggestOnlineNames)
                                .executes(context -> untrust(context, null, null))
                                .then(idWithWorld(PlotCommand::canManage, false,
                                        (context, world, none) -> untrust(context, idArgument(context), world)))))
                .then(teleport("teleport"))
                .then(teleport("tp"))

                // Staff: bs.plot.create
                .then(CommandSupport.withHeights(Commands.literal("create")
                                .requires(source -> source.getSender().hasPermission("bs.plot.create")),
                        PlotCommand::create))
                .then(Commands.literal("remove")
                        .requires(source -> source.getSender().hasPermission("bs.plot.remove"))
                        .then(idWithWorld((sender, plot) -> true, true, PlotCommand::remove)))
                .then(Commands.literal("assign")
                        .requires(source -> source.getSender().hasPermission("bs.plot.assign"))
                        .then(plotIdArgument((sender, plot) -> plot.isFree())
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(PlayerLookup::suggestOnlineNames)
                                        .executes(context -> assign(context, null))
                                        .then(worldArgument().executes(context -> assign(context, worldArgument(context)))))))
                .then(Commands.literal("unassign")
                        .requires(source -> source.getSender().hasPermission("bs.plot.unassign"))
                        .then(idWithWorld((sender, plot) -> !plot.isFree(), true, PlotCommand::unassign)))
                .then(Commands.literal("reset")
                        .requires(source -> source.getSender().hasPermission("bs.plot.reset"))
                        .executes(context -> reset(context, null, null))
                        .then(idWithWorld((sender, plot) -> true, false,
                                (context, world, none) -> reset(context, idArgument(context), world))))
                .then(Commands.literal("price")
                        .requires(source -> source.getSender().hasPermission("bs.plot.price"))
                        .then(plotIdArgument((sender, plot) -> true)
                                .then(Commands.literal("none").executes(context -> price(context, null, null))
                                        .then(worldArgument().executes(context -> price(context, null, worldArgument(context)))))
                                .then(Commands.argument("price", IntegerArgumentType.integer(0))
                                        .executes(context -> price(context, IntegerArgumentType.getInteger(context, "price"), null))
                                        .then(worldArgument().executes(context -> price(context, IntegerArgumentType.getInteger(context, "price"),
                                                worldArgument(context)))))))
                .then(Commands.literal("snapshot")
                        .requires(source -> source.getSender().hasPermission("bs.plot.snapshot"))
                        .then(idWithWorld((sender, plot) -> true, false,
                                (context, world, none) -> snapshot(context, world))))
                .build();
    }

    /**
     * Lists only the commands the sender can run. Info and list carry no extra permission check
     * here because reaching /plot already required bs.plot. Each line is clickable through
     * helpLine.
     */
    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSender sender = context.getSource().getSender();
        Messages.send(sender, "help.header");
        helpLine(sender, "help.info", "/plot info ");
        if (sender.hasPermission("bs.plot.claim"))
            helpLine(sender, "help.claim", "/plot claim ");
        if (sender.hasPermission("bs.plot.unclaim"))
            helpLine(sender, "help.unclaim", "/plot unclaim ");
        helpLine(sender, "help.list", "/plot list");
        if (sender.hasPermission("bs.plot.free"))
            helpLine(sender, "help.free", "/plot free");
        if (sender.hasPermission("bs.plot.home")) {
            helpLine(sender, "help.home", "/plot home");
            helpLine(sender, "help.home-set", "/plot home set");
        }
        if (sender.hasPermission("bs.plot.trust")) {
            // The roles placeholder is the PlotService role list, the same comma-separated string
            // that suggestRoles splits.
            helpLine(sender, "help.trust", "/plot trust ", Messages.arg("roles", plots().roleKeys()));
            helpLine(sender, "help.untrust", "/plot untrust ");
        }
        // Each row is {permission, message key, suggested command}, and a row prints only when the
        // sender holds its permission. Trailing spaces leave the chat cursor ready for the next
        // argument.
        for (String[] staff : new String[][]{
                {"bs.plot.tp", "help.tp", "/plot teleport "},
                {"bs.plot.list.others", "help.list-others", "/plot list "},
                {"bs.plot.list.all", "help.plots", "/plot plots "},
                {"bs.plot.create", "help.create", "/plot create"},
                {"bs.plot.remove", "help.remove", "/plot remove "},
                {"bs.plot.assign", "help.assign", "/plot assign "},
                {"bs.plot.unassign", "help.unassign", "/plot unassign "},
                {"bs.plot.reset", "help.reset", "/plot reset "},
                {"bs.plot.snapshot", "help.snapshot", "/plot snapshot "},
                {"bs.plot.price", "help.price", "/plot price "}})
            if (sender.hasPermission(staff[0]))
                helpLine(sender, staff[1], staff[2]);
        // The help output is always counted as one success, whatever lines were printed.
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Clicking puts the command into the chat box without running it. The hover hint shows the
     * command stripped, so "/plot info " is displayed as "/plot info".
     */
    private static void helpLine(CommandSender sender, String key, String command, TagResolver... placeholders) {
        Component hint = Messages.get(sender, "help.click-hint", Messages.arg("command", command.strip()));
        sender.sendMessage(Messages.get(sender, key, placeholders)
                .clickEvent(ClickEvent.suggestCommand(command))
                .hoverEvent(HoverEvent.showText(hint)));
    }

    /**
     * When idArgument and worldArgument are null, the report covers the plot the sender is
     * standing in. findPlot has already messaged the reason on failure, so returning false is
     * enough. Owners and members are listed only for claimed plots, while free plots show their
     * price to everyone.
     */
    private static int info(CommandContext<CommandSourceStack> context, String idArgument, World worldArgument) {
        CommandSender sender = context.getSource().getSender();
        return CommandSupport.run(sender, () -> {
            Plot plot = findPlot(sender, idArgument, worldArgument);
            if (plot == null)
                return false;
            Messages.send(sender, "info.header",
                    Messages.arg("id", plot.id()), Messages.arg("world", plot.world().getName()));
            Blockstead.getCities().cityOf(plot).ifPresent(city ->
                    Messages.send(sender, "info.city", Messages.arg("city", city.name())));
            // Height bounds are shown only when the region does not span the world's full height.
            if (Selections.isHeightLimited(plot.region(), plot.world()))
                Messages.send(sender, "info.height",
                        Messages.arg("bottom", plot.region().getMinimumPoint().y()),
                        Messages.arg("top", plot.region().getMaximumPoint().y()));
            // The price is looked up once and reused by both the free-plot line and the staff
            // price line below.
            PlotService.Price price = plots().priceOf(plot);
            if (plot.isFree()) {
                Messages.send(sender, "info.free",
                        Messages.arg("id", plot.id()), Messages.arg("price", economy().format(price.amount())));
            } else {
                // ownerIds is copied to a list so names can sort the resolved display names.
                Messages.send(sender, "info.owners", Messages.arg("names", names(plot.ownerIds().stream().toList())));
                for (UUID memberId : plot.memberIds())
                    Messages.send(sender, "info.member",
                            Messages.arg("name", PlayerLookup.nameOf(memberId)),
                            Messages.arg("role", plots().describeRole(plot, memberId, sender)));
                // A player's own role is added only when describeRole returns non-null for them,
                // so senders with no role on the plot get no extra line.
                if (sender instanceof Player playerSender) {
                    Component ownRole = plots().describeRole(plot, playerSender.getUniqueId(), sender);
                    if (ownRole != null)
                        Messages.send(sender, "info.own-role", Messages.arg("role", ownRole));
                }
            }
            // The message key is built from the price source's enum name in lower case, so a
            // source constant FOO would select "info.price-foo".
            if (sender.hasPermission("bs.plot.price"))
                Messages.send(sender, "info.price-" + price.source().name().toLowerCase(),
                        Messages.arg("price", economy().format(price.amount())));
            // The snapshot state is shown only to holders of bs.plot.snapshot.
            if (sender.hasPermission("bs.plot.snapshot"))
                Messages.send(sender, plots().hasSnapshot(plot) ? "info.snapshot-yes" : "info.snapshot-no");
            return true;
        });
    }

    /**
     * A null explicitId claims the plot the player stands in. Payment and eligibility rules are
     * left to PlotService.claim, which returns whether the claim happened.
     */
    private static int claim(CommandContext<CommandSourceStack> context, String explicitId) {
        Player player = CommandSupport.requirePlayer(context);
        // requirePlayer gives null for non-player sources, and the command then reports 0.
        if (player == null)
            return 0;
        return CommandSupport.run(player, () -> {
            Plot plot = findPlot(player, explicitId, null);
            return plot != null && plots().claim(player, plot);
        });
    }

    /**
     * The steps run in a fixed order: ownership check, then the cooldown check (wipe only), then
     * confirmation (wipe only, and only when a snapshot exists), then the release. Because the
     * cooldown comes first, a player still cooling down is never asked to confirm.
     */
    private static int unclaim(CommandContext<CommandSourceStack> context, String explicitId, boolean wipe) {
        Player player = CommandSupport.requirePlayer(context);
        if (player == null)
            return 0;
        return CommandSupport.run(player, () -> {
            Plot plot = findPlot(player, explicitId, null);
            if (plot == null)
                return false;
            if (!plot.isOwner(player.getUniqueId())) {
                Messages.send(player, "plot.not-yours", Messages.arg("id", plot.id()));
                return false;
            }
            if (wipe && !resetCooldownOver(player))
                return false;
            if (wipe && !confirmReset(player, "unclaim", plot))
                return false;
            boolean released = plots().release(player, plot, wipe);
            // The timestamp is stored only after a successful wiping release, so a refused,
            // unconfirmed or failed attempt does not start the cooldown.
            if (released && wipe)
                lastReset.put(player.getUniqueId(), System.currentTimeMillis());
            return released;
        });
    }

    /**
     * Lists the plots owned by the calling player, so console senders are rejected.
     */
    private static int listOwn(CommandContext<CommandSourceStack> context) {
        Player player = CommandSupport.requirePlayer(context);
        if (player == null)
            return 0;
        return CommandSupport.run(player, () -> {
            sendPlotList(player, player.getUniqueId(), Messages.get(player, "list.own-title"));
            return true;
        });
    }

    /**
     * findPerson has already told the sender about an unknown name, so the command returns 0
     * without entering CommandSupport.run. The target may be offline, since only its UUID is
     * needed.
     */
    private static int listOther(CommandContext<CommandSourceStack> context) {
        CommandSender sender = context.getSource().getSender();
        OfflinePlayer target = findPerson(sender, StringArgumentType.getString(context, "name"));
        if (target == null)
            return 0;
        return CommandSupport.run(sender, () -> {
            sendPlotList(sender, target.getUniqueId(), Messages.get(sender, "list.other-title",
                    Messages.arg("name", PlayerLookup.nameOf(target.getUniqueId()))));
            return true;
        });
    }

    private static int home(CommandContext<CommandSourceStack> context) {
        Player player = CommandSupport.requirePlayer(context);
        // The teleport permission check comes before any home lookup, so a sender without it
        // learns nothing about the stored home.
        if (player == null || !CommandSupport.teleportAllowed(player, "bs.plot.tp"))
            return 0;
        return CommandSupport.run(player, () -> {
            Optional<HomeService.Home> home = homes().getHome(player.getUniqueId());
            if (home.isEmpty()) {
                Messages.send(player, "home.none");
                return false;
            }
            // An empty location means the home's world is not loaded. The home is kept in that
            // case, since it may become valid again.
            Location location = home.get().location().orElse(null);
            if (location == null) {
                Messages.send(player, "home.world-not-loaded", Messages.arg("world", home.get().worldName()));
                return false;
            }
            Optional<Plot> plot = plots().getPlot(location.getWorld(), home.get().plotId());
            // If the home's plot no longer exists, or the player has lost the HOME right on it,
            // the stored home is deleted so the stale entry is not offered again.
            if (plot.isEmpty() || !plots().hasRight(plot.get(), player.getUniqueId(), PlotRight.HOME)) {
                homes().deleteHome(player.getUniqueId());
                Messages.send(player, "home.invalid", Messages.arg("id", home.get().plotId()));
                return false;
            }
            // The returned future is not awaited, so the welcome message is sent before the
            // teleport finishes.
            player.teleportAsync(location);
            Messages.send(player, "home.welcome", Messages.arg("id", plot.get().id()));
            return true;
        });
    }

    /**
     * The home is always set on the plot the player stands in, at their exact current position.
     * Setting it requires the HOME right rather than ownership.
     */
    private static int homeSet(CommandContext<CommandSourceStack> context) {
        Player player = CommandSupport.requirePlayer(context);
        if (player == null)
            return 0;
        return CommandSupport.run(player, () -> {
            Plot plot = findPlot(player, null, null);
            if (plot == null)
                return false;
            if (!plots().hasRight(plot, player.getUniqueId(), PlotRight.HOME)) {
                Messages.send(player, "home.set-denied", Messages.arg("id", plot.id()));
                return false;
            }
            homes().setHome(player.getUniqueId(), plot, player.getLocation());
            Messages.send(player, "home.set", Messages.arg("id", plot.id()));
            return true;
        });
    }

    /**
     * The name is resolved before the plot, so an unknown player is reported first. The role key
     * is lower-cased here, and checking that it exists is left to PlotService.trust.
     * findManagedPlot adds the owner-or-staff check on top of findPlot.
     */
    private static int trust(CommandContext<CommandSourceStack> context, String explicitId, World world) {
        CommandSender sender = context.getSource().getSender();
        OfflinePlayer target = findPerson(sender, StringArgumentType.getString(context, "name"));
        if (target == null)
            return 0;
        String roleKey = StringArgumentType.getString(context, "role").toLowerCase();
        return CommandSupport.run(sender, () -> {
            Plot plot = findManagedPlot(sender, explicitId, world);
            return plot != null && plots().trust(sender, plot, target, roleKey);
        });
    }

    /**
     * Follows trust's order: resolve the person, then a manageable plot, then ask PlotService to
     * remove the member.
     */
    private static int untrust(CommandContext<CommandSourceStack> context, String explicitId, World world) {
        CommandSender sender = context.getSource().getSender();
        OfflinePlayer target = findPerson(sender, StringArgumentType.getString(context, "name"));
        if (target == null)
            return 0;
        return CommandSupport.run(sender, () -> {
            Plot plot = findManagedPlot(sender, explicitId, world);
            return plot != null && plots().untrust(sender, plot, target);
        });
    }

    /**
     * The handler is registered only under the id node, so idArgument always finds a value. A null
     * plotWorld makes findPlot use the player's current world.
     */
    private static int teleport(CommandContext<CommandSourceStack> context, World plotWorld) {
        Player player = CommandSupport.requirePlayer(context);
        if (player == null)
            return 0;
        return CommandSupport.run(player, () -> {
            Plot plot = findPlot(player, idArgument(context), plotWorld);
            if (plot == null)
                return false;
            // PlotService may find no safe spot inside the plot, and the player is then told so
            // instead of being moved.
            Optional<Location> target = plots().getTeleportLocation(plot);
            if (target.isEmpty()) {
                Messages.send(player, "tp.no-safe-spot", Messages.arg("id", plot.id()));
                return false;
            }
            // As with home, the async teleport is not awaited before the confirmation message.
            player.teleportAsync(target.get());
            Messages.send(player, "tp.done",
                    Messages.arg("id", plot.id()), Messages.arg("world", plot.world().getName()));
            return true;
        });
    }

    /**
     * Reads the height bounds that CommandSupport.withHeights attached to the "create" node and
     * maps the boolean result to Brigadier's 1 or 0. This is the only handler not wrapped in
     * CommandSupport.run.
     */
    private static int create(CommandContext<CommandSourceStack> context) {
        Player player = CommandSupport.requirePlayer(context);
        if (player == null)
            return 0;
        return CreatePlot.createPlot(player, CommandSupport.heights(context)) ? Command.SINGLE_SUCCESS : 0;
    }

    /**
     * wipe comes from the optional trailing "reset" literal. confirmReset asks for confirmation
     * only when the plot has a snapshot, and otherwise lets removal go ahead directly.
     */
    private static int remove(CommandContext<CommandSourceStack> context, World world, boolean wipe) {
        CommandSender sender = context.getSource().getSender();
        return CommandSupport.run(sender, () -> {
            Plot plot = findPlot(sender, idArgument(context), world);
            if (plot == null)
                return false;
            if (wipe && !confirmReset(sender, "remove", plot))
                return false;
            return plots().remove(sender, plot, wipe);
        });
    }

    /**
     * The id argument is required and the world is optional. The suggestions offer only free
     * plots, but the final decision belongs to PlotService.assign.
     */
    private static int assign(CommandContext<CommandSourceStack> context, World world) {
        CommandSender sender = context.getSource().getSender();
        OfflinePlayer target = findPerson(sender, StringArgumentType.getString(context, "name"));
        if (target == null)
            return 0;
        return CommandSupport.run(sender, () -> {
            Plot plot = findPlot(sender, idArgument(context), world);
            return plot != null && plots().assign(sender, plot, target);
        });
    }

    /**
     * Uses the same release call as unclaim, but the staff path skips the ownership check and the
     * cooldown.
     */
    private static int unassign(CommandContext<CommandSourceStack> context, World world, boolean wipe) {
        CommandSender sender = context.getSource().getSender();
        return CommandSupport.run(sender, () -> {
            Plot plot = findPlot(sender, idArgument(context), world);
            if (plot == null)
                return false;
            if (wipe && !confirmReset(sender, "unassign", plot))
                return false;
            return plots().release(sender, plot, wipe);
        });
    }

    /**
     * With null id and world, resets the plot under the sender. confirmReset is always consulted
     * but asks only when a snapshot exists.
     */
    private static int reset(CommandContext<CommandSourceStack> context, String explicitId, World world) {
        CommandSender sender = context.getSource().getSender();
        return CommandSupport.run(sender, () -> {
            Plot plot = findPlot(sender, explicitId, world);
            if (plot == null)
                return false;
            if (!confirmReset(sender, "reset", plot))
                return false;
            return plots().reset(sender, plot);
        });
    }

    /**
     * prescribed is null for the "none" literal and otherwise an integer of at least 0, a lower
     * bound that IntegerArgumentType.integer(0) enforces at parse time.
     */
    private static int price(CommandContext<CommandSourceStack> context, Integer prescribed, World world) {
        CommandSender sender = context.getSource().getSender();
        return CommandSupport.run(sender, () -> {
            Plot plot = findPlot(sender, idArgument(context), world);
            return plot != null && plots().setPrice(sender, plot, prescribed);
        });
    }

    /**
     * Confirmation is needed only when a snapshot already exists and would be replaced. The
     * "snapshot:" prefix keeps this confirmation separate from the reset confirmations on the same
     * plot.
     */
    private static int snapshot(CommandContext<CommandSourceStack> context, World world) {
        CommandSender sender = context.getSource().getSender();
        return CommandSupport.run(sender, () -> {
            Plot plot = findPlot(sender, idArgument(context), world);
            if (plot == null)
                return false;
            if (plots().hasSnapshot(plot) && !CommandSupport.confirmed(sender, "snapshot:" + key(plot),
                    Messages.get(sender, "snapshot.confirm-replace", Messages.arg("id", plot.id()))))
                return false;
            return plots().saveSnapshot(sender, plot);
        });
    }

    /**
     * Holders of bs.plot.reset bypass the cooldown entirely. Otherwise, expired entries for every
     * player are pruned first so the map does not keep them. A missing entry defaults to 0, which
     * makes elapsed larger than any configured cooldown.
     */
    private static boolean resetCooldownOver(Player player) {
        if (player.hasPermission("bs.plot.reset"))
            return true;
        // Converts minutes to milliseconds; the long literal makes the multiplication 64-bit.
        long cooldown = config().getResetCooldownMinutes() * 60_000L;
        long now = System.currentTimeMillis();
        lastReset.values().removeIf(time -> now - time >= cooldown);
        long elapsed = now - lastReset.getOrDefault(player.getUniqueId(), 0L);
        if (elapsed >= cooldown)
            return true;
        Messages.send(player, "reset.cooldown",
                Messages.arg("minutes", (cooldown - elapsed + 59_999) / 60_000));
        return false;
    }

    /**
     * Without a snapshot there is nothing to lose, so no confirmation is needed. The key includes
     * the action, so confirming "unclaim" on plot a1 in world w ("unclaim-reset:w:a1") does not
     * also confirm "remove" on the same plot.
     */
    private static boolean confirmReset(CommandSender sender, String action, Plot plot) {
        if (!plots().hasSnapshot(plot))
            return true;
        return CommandSupport.confirmed(sender, action + "-reset:" + key(plot),
                Messages.get(sender, "reset.confirm", Messages.arg("id", plot.id())));
    }

    /**
     * Combines world name and id because plots are looked up per world, so the same id can appear
     * in two worlds.
     */
    private static String key(Plot plot) {
        return plot.world().getName() + ":" + plot.id();
    }

    /**
     * Produces "id", "id world", and, when allowReset is true, "id reset" and "id world reset".
     * Each path calls the handler with the world (or null) and the reset flag. The world node is
     * attached beneath the returned id node.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> idWithWorld(
            BiPredicate<Player, Plot> filter, boolean allowReset, PlotHandler handler) {
        var id = plotIdArgument(filter).executes(context -> handler.handle(context, null, false));
        var world = worldArgument().executes(context -> handler.handle(context, worldArgument(context), false));
        if (allowReset) {
            id.then(Commands.literal("reset").executes(context -> handler.handle(context, null, true)));
            world.then(Commands.literal("reset").executes(context -> handler.handle(context, worldArgument(context), true)));
        }
        return id.then(world);
    }

    /**
     * Shared by the "teleport" and "tp" aliases. Both require bs.plot.tp and an id, with an
     * optional world.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> teleport(String name) {
        return Commands.literal(name)
                .requires(source -> source.getSender().hasPermission("bs.plot.tp"))
                .then(idWithWorld((sender, plot) -> true, false,
                        (context, world, none) -> teleport(context, world)));
    }

    /**
     * Plot ids are single words. The filter only narrows suggestions and does not stop other ids
     * from being typed.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> plotIdArgument(BiPredicate<Player, Plot> filter) {
        return Commands.argument("id", StringArgumentType.word())
                .suggests((context, builder) -> suggestPlotIds(context, builder, filter));
    }

    static RequiredArgumentBuilder<CommandSourceStack, String> worldArgument() {
        return Commands.argument("world", StringArgumentType.word())
                .suggests(PlotCommand::suggestWorlds);
    }

    /**
     * An exact world name is tried first. Failing that, the input is compared case-insensitively
     * with the path part of each world's namespaced key, and if several match, the last one wins.
     * If nothing matches, a CommandSyntaxException carrying the localized message and the list of
     * loaded world names is thrown for Brigadier to report.
     */
    static World worldArgument(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String given = StringArgumentType.getString(context, "world");
        World world = Bukkit.getWorld(given);
        if (world == null)
            for (World candidate : Bukkit.getWorlds())
                if (candidate.getKey().getKey().equalsIgnoreCase(given))
                    world = candidate;
        if (world == null) {
            String known = Bukkit.getWorlds().stream().map(WorldInfo::getName).collect(Collectors.joining(", "));
            Component message = Messages.get(context.getSource().getSender(), "world.unknown",
                    Messages.arg("world", given), Messages.arg("worlds", known));
            throw new SimpleCommandExceptionType(MessageComponentSerializer.message().serialize(message)).create();
        }
        return world;
    }

    /**
     * Matches by case-insensitive prefix but suggests each world's name with its original case.
     */
    static CompletableFuture<Suggestions> suggestWorlds(CommandContext<CommandSourceStack> context,
                                                        SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (World world : Bukkit.getWorlds())
            if (world.getName().toLowerCase().startsWith(remaining))
                builder.suggest(world.getName());
        return builder.buildFuture();
    }

    /**
     * Only called from executors below the "id" node. Brigadier's getArgument throws
     * IllegalArgumentException if the argument is absent from the parsed path.
     */
    private static String idArgument(CommandContext<CommandSourceStack> context) {
        return StringArgumentType.getString(context, "id");
    }

    /**
     * Suggestions come only for player senders and only from the player's current world, because
     * any world argument is typed after the id. Ids are compared as stored against the lower-cased
     * input, so an id containing upper-case letters never matches a non-empty prefix.
     */
    private static CompletableFuture<Suggestions> suggestPlotIds(CommandContext<CommandSourceStack> context,
                                                                 SuggestionsBuilder builder,
                                                                 BiPredicate<Player, Plot> filter) {
        if (context.getSource().getSender() instanceof Player player) {
            String remaining = builder.getRemainingLowerCase();
            for (Plot plot : plots().getPlots(player.getWorld()))
                if (plot.id().startsWith(remaining) && filter.test(player, plot))
                    builder.suggest(plot.id());
        }
        return builder.buildFuture();
    }

    /**
     * Depends on roleKeys returning keys joined by ", ".
     */
    private static CompletableFuture<Suggestions> suggestRoles(CommandContext<CommandSourceStack> context,
                                                               SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String role : plots().roleKeys().split(", "))
            if (role.startsWith(remaining))
                builder.suggest(role);
        return builder.buildFuture();
    }

    /**
     * && binds tighter than ||, so bs.plot.trust.others alone is enough, even for console senders.
     * Otherwise the sender must be a player who owns the plot.
     */
    private static boolean canManage(CommandSender sender, Plot plot) {
        return sender instanceof Player player && plot.isOwner(player.getUniqueId())
                || sender.hasPermission("bs.plot.trust.others");
    }

    /**
     * Sends trust.not-owner and returns null when the sender may not manage the plot, so trust and
     * untrust need only a null check.
     */
    private static Plot findManagedPlot(CommandSender sender, String explicitId, World world) {
        Plot plot = findPlot(sender, explicitId, world);
        if (plot == null)
            return null;
        if (!canManage(sender, plot)) {
            Messages.send(sender, "trust.not-owner", Messages.arg("id", plot.id()));
            return null;
        }
        return plot;
    }

    /**
     * Without an id, the plot under the player is used and the world argument is not consulted,
     * which requires a player sender. With an id but no world, the player's current world is used,
     * or an error is sent if the sender is the console. Every failure sends its own message and
     * returns null.
     */
    private static Plot findPlot(CommandSender sender, String explicitId, World world) {
        Player player = sender instanceof Player p ? p : null;
        if (explicitId == null && player == null) {
            Messages.send(sender, "plot.console-need-id-world");
            return null;
        }
        if (explicitId != null && world == null) {
            if (player == null) {
                Messages.send(sender, "plot.console-need-world", Messages.arg("id", explicitId));
                return null;
            }
            world = player.getWorld();
        }
        // player cannot be null on the getPlotAt branch, because the first check already rejected
        // a null id from a non-player.
        Optional<Plot> plot = explicitId == null
                ? plots().getPlotAt(player.getLocation())
                : plots().getPlot(world, explicitId);
        if (plot.isEmpty()) {
            if (explicitId == null)
                Messages.send(sender, "plot.not-on-plot");
            else
                Messages.send(sender, "plot.not-found",
                        Messages.arg("id", explicitId), Messages.arg("world", world.getName()));
            return null;
        }
        return plot.get();
    }

    /**
     * Sends person.unknown and returns null when no player is found by that name, so callers only
     * need to return 0.
     */
    private static OfflinePlayer findPerson(CommandSender sender, String name) {
        OfflinePlayer target = PlayerLookup.findByName(name);
        if (target == null)
            Messages.send(sender, "person.unknown", Messages.arg("name", name));
        return target;
    }

    /**
     * The title is passed in as a component, so the same method serves both the own-list and
     * other-list headers. An empty result still shows the title through list.empty.
     */
    private static void sendPlotList(CommandSender sender, UUID playerId, Component title) {
        List<Plot> owned = plots().getOwnedPlots(playerId);
        if (owned.isEmpty()) {
            Messages.send(sender, "list.empty", Messages.arg("title", title));
            return;
        }
        Messages.send(sender, "list.header", Messages.arg("title", title), Messages.arg("count", owned.size()));
        for (Plot plot : owned)
            Messages.send(sender, "list.entry",
                    Messages.arg("id", plot.id()), Messages.arg("world", plot.world().getName()));
    }

    /**
     * Names are sorted after being resolved, so owners appear alphabetically by display name
     * rather than by UUID.
     */
    private static String names(List<UUID> ids) {
        return ids.stream().map(PlayerLookup::nameOf).sorted().collect(Collectors.joining(", "));
    }

    /**
     * Each accessor fetches the service from Blockstead on every call rather than caching it in
     * this class.
     */
    private static PlotService plots() {
        return Blockstead.getPlotService();
    }

    private static HomeService homes() {
        return Blockstead.getHomes();
    }

    private static EconomyService economy() {
        return Blockstead.getEconomy();
    }

    private static PluginConfig config() {
        return Blockstead.getPluginConfig();
    }
}
