/*
 * Builds a permission-gated Brigadier command whose single greedy argument is a message to
 * broadcast. The builder passes execution to one handler. That handler formats the raw text and
 * sends it to the whole server behind the configured prefix. Two config switches decide whether it
 * is also shown as a title and announced with a bell to every online player. Finally the sender's
 * name and the raw text are logged.
 */
package com.github.torvavia.blockstead.commands;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.util.TextFormat;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * {@code /announce <message>} — broadcasts a server message typed by the sender.
 *
 * <p>The message is prefixed with the configured announce prefix, and the console
 * log records who sent it. Depending on the config it is also shown as a title
 * and/or announced with a sound.
 */
public final class AnnounceCommand {

    private AnnounceCommand() { }

    /**
     * The literal's name comes from the caller, so the same tree can be built under any label. The
     * greedy string takes everything after the label, spaces included, as one message.
     */
    public static LiteralCommandNode<CommandSourceStack> build(String name) {
        return Commands.literal(name)
                .requires(source -> source.getSender().hasPermission("bs.announce"))
                .then(Commands.argument("nachricht", StringArgumentType.greedyString())
                        .executes(AnnounceCommand::execute))
                .build();
    }

    private static int execute(CommandContext<CommandSourceStack> context) {
        PluginConfig config = Blockstead.getPluginConfig();
        String raw = StringArgumentType.getString(context, "nachricht");
        Component message = TextFormat.format(raw);

        // The prefix and the message are formatted separately and then joined, so the prefix
        // component comes first and the message is appended after it.
        Bukkit.getServer().sendMessage(TextFormat.format(config.getAnnouncePrefix()).append(message));

        if (config.isAnnounceTitle()) {
            // Leading and trailing whitespace is stripped from the prefix before it becomes the
            // title's headline; the formatted message is the subtitle.
            Title title = Title.title(TextFormat.format(config.getAnnouncePrefix().strip()), message);
            Bukkit.getOnlinePlayers().forEach(player -> player.showTitle(title));
        }
        if (config.isAnnounceSound()) {
            // Volume and pitch are both 1, and the MASTER source is used. Playing with
            // Sound.Emitter.self() makes the sound come from each player's own position.
            Sound sound = Sound.sound(org.bukkit.Sound.BLOCK_NOTE_BLOCK_BELL,
                    Sound.Source.MASTER, 1f, 1f);
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.playSound(sound, Sound.Emitter.self());
            }
        }

        // The log records the raw text as typed, not the formatted component.
        Blockstead.getInstance().getLogger().info("Server message from "
                + context.getSource().getSender().getName() + ": " + raw);
        return Command.SINGLE_SUCCESS;
    }
}
