// Stand-in for the Bukkit API: org.bukkit.Server, the server with its worlds, players and managers; an audience of everyone online and the console.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.audience.ForwardingAudience;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server extends ForwardingAudience {

    List<World> getWorlds();

    World getWorld(String name);

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID uuid);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID uuid);

    OfflinePlayer getOfflinePlayerIfCached(String name);

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    ScoreboardManager getScoreboardManager();
}
