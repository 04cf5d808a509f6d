/*
 * Shared helpers for the Brigadier command handlers: a two-step confirmation per sender, a wrapper
 * that turns a boolean action into a command result and reports DataException, a per-player
 * teleport cooldown, a height-argument subtree with its reader, and a player-only guard. The
 * confirmation and cooldown state are plain static HashMaps shared by every caller.
 */
package com.github.torvavia.blockstead.commands;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.storage.DataException;
import com.github.torvavia.blockstead.util.Selections;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

final class CommandSupport {

    /**
     * Length of the confirmation window: a second call with the same action within 30 seconds of
     * the first is accepted.
     */
    private static final long CONFIRM_MILLIS = 30_000;

    private record PendingConfirmation(String action, long expiresAt) {
    }

    /**
     * Keyed by the player's UUID string, or by the sender name for non-players such as the
     * console. Each sender has at most one open action, so asking for a different action replaces
     * the earlier one.
     */
    private static final Map<String, PendingConfirmation> pending = new HashMap<>();

    private CommandSupport() {
    }

    /**
     * Returns true only on the second matching call; the first call records the action and sends
     * the warning. For example, "delete" at t=0 stores an expiry of 30000, and "delete" again at
     * t=12000 returns true and clears the entry. At t=31000 the stale entry is purged first, so
     * that call starts a new window.
     */
    static boolean confirmed(CommandSender sender, String action, Component warning) {
        String senderKey = sender instanceof Player player ? player.getUniqueId().toString() : sender.getName();
        long now = System.currentTimeMillis();
        // Purging expired entries on each call keeps senders who never confirm from piling up in
        // the map.
        pending.values().removeIf(entry -> entry.expiresAt() < now);

        PendingConfirmation open = pending.get(senderKey);
        if (open != null && open.action().equals(action) && open.expiresAt() >= now) {
            // Removing the entry uses up the confirmation, so a third call asks again.
            pending.remove(senderKey);
            return true;
        }

        pending.put(senderKey, new PendingConfirmation(action, now + CONFIRM_MILLIS));
        Messages.send(sender, "confirm.repeat", Messages.arg("warning", warning));
        return false;
    }

    /**
     * Maps true to SINGLE_SUCCESS and false to 0. A DataException is logged and reported to the
     * sender as a database error, returning 0; other exceptions propagate.
     */
    static int run(CommandSender sender, BooleanSupplier action) {
        try {
            return action.getAsBoolean() ? Command.SINGLE_SUCCESS : 0;
        } catch (DataException e) {
            Blockstead.getInstance().getLogger().log(Level.SEVERE, e.getMessage(), e);
            Messages.send(sender, "error.database");
            return 0;
        }
    }

    private static final long TELEPORT_COOLDOWN_MILLIS = 1_000;

    /**
     * Last teleport time per player UUID; entries at least one second old are purged on each
     * check.
     */
    private static final Map<UUID, Long> lastTeleport = new HashMap<>();

    /**
     * Exempt players pass and are not recorded. A player who teleported under 1000 ms ago is
     * refused: a teleport at t=0 is refused at t=600 and allowed at t=1000, when now - time >=
     * 1000 purges the entry. A refused attempt does not reset the timer.
     */
    static boolean teleportAllowed(Player player, String exemptPermission) {
        if (player.hasPermission(exemptPermission)) {
            return true;
        }
        long now = System.currentTimeMillis();
        lastTeleport.values().removeIf(time -> now - time >= TELEPORT_COOLDOWN_MILLIS);
        if (lastTeleport.containsKey(player.getUniqueId())) {
            Messages.send(player, "teleport.wait");
            return false;
        }
        lastTeleport.put(player.getUniqueId(), now);
        return true;
    }

    /**
     * Every variant runs the same command: bare, "selection", bottom with an optional top, and top
     * with an optional bottom, so the two heights can come in either order.
     */
    static <T extends ArgumentBuilder<CommandSourceStack, T>> T withHeights(T node,
            Command<CommandSourceStack> command) {
        return node.executes(command)
                .then(Commands.literal("selection").executes(command))
                .then(Commands.literal("bottom")
                        .then(Commands.argument("bottom", IntegerArgumentType.integer()).executes(command)
                                .then(Commands.literal("top")
                                        .then(Commands.argument("top", IntegerArgumentType.integer())
                                                .executes(command)))))
                .then(Commands.literal("top")
                        .then(Commands.argument("top", IntegerArgumentType.integer()).executes(command)
                                .then(Commands.literal("bottom")
                                        .then(Commands.argument("bottom", IntegerArgumentType.integer())
                                                .executes(command)))));
    }

    /**
     * A "selection" literal anywhere in the parsed path sets the flag; bottom and top are null
     * when they were not given.
     */
    static Selections.Heights heights(CommandContext<CommandSourceStack> context) {
        boolean fromSelection = context.getNodes().stream()
                .anyMatch(node -> node.getNode().getName().equals("selection"));
        return new Selections.Heights(
                optionalInt(context, "bottom"),
                optionalInt(context, "top"),
                fromSelection);
    }

    /**
     * getInteger throws IllegalArgumentException for an argument this parse did not include, which
     * becomes null.
     */
    private static Integer optionalInt(CommandContext<CommandSourceStack> context, String name) {
        try {
            return IntegerArgumentType.getInteger(context, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Tells a non-player sender the command is for players only and returns null, so callers must
     * check for null.
     */
    static Player requirePlayer(CommandContext<CommandSourceStack> context) {
        if (context.getSource().getSender() instanceof Player player) {
            return player;
        }
        Messages.send(context.getSource().getSender(), "error.players-only");
        return null;
    }
}
