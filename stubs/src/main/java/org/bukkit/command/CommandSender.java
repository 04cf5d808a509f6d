// Stand-in for the Bukkit API: org.bukkit.command.CommandSender, who runs a command (player or console); an Adventure audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
