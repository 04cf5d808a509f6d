/*
 * Registers a bare /blockstead literal that sends the plugin's name and version from its plugin
 * meta. It then sends a license message naming a source, and always returns success.
 */
package com.github.torvavia.blockstead.commands;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.lang.Messages;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.command.CommandSender;

/**
 * {@code /blockstead}: the plugin's name and version together with its license
 * notice and a link to the source.
 */
public final class InfoCommand {

    /** The upstream repository, linked when the plugin meta names no website. */
    private static final String ORIGINAL_SOURCE = "https://code.example/upstream/Blockstead";

    private InfoCommand() {
    }

    public static LiteralCommandNode<CommandSourceStack> build() {
        return Commands.literal("blockstead")
                .executes(InfoCommand::execute)
                .build();
    }

    private static int execute(CommandContext<CommandSourceStack> context) {
        CommandSender sender = context.getSource().getSender();
        PluginMeta meta = Blockstead.getInstance().getPluginMeta();
        Messages.send(sender, "info.plugin",
                Messages.arg("name", meta.getName()),
                Messages.arg("version", meta.getVersion()));

        String website = meta.getWebsite();
        // A null or whitespace-only website falls back to the repository constant with a label
        // appended; otherwise the meta's website is used as given.
        String source = website != null && !website.isBlank() ? website : ORIGINAL_SOURCE + " (Original)";
        Messages.send(sender, "info.license", Messages.arg("source", source));
        return Command.SINGLE_SUCCESS;
    }
}
