// Stand-in for the Paper API: io.papermc.paper.command.brigadier.CommandSourceStack, who runs a command.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {

    CommandSender getSender();
}
