/*
 * Starts the plugin in two phases. onLoad registers the custom WorldGuard flags. onEnable loads
 * configuration and messages, optionally backs up data, opens the database and builds the services
 * on it, then repairs stored data and registers listeners, commands and the optional chat display.
 * The services sit in static fields that the rest of the plugin reads through static getters, so
 * those getters return null until onEnable assigns them. The database-backed services stay null
 * when opening the database fails. onDisable stops the display and closes the database, checking
 * each for null first.
 */
package com.github.torvavia.blockstead;

import com.github.torvavia.blockstead.cities.CityService;
import com.github.torvavia.blockstead.commands.AnnounceCommand;
import com.github.torvavia.blockstead.commands.CityCommand;
import com.github.torvavia.blockstead.commands.InfoCommand;
import com.github.torvavia.blockstead.commands.PlotCommand;
import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.display.DisplayService;
import com.github.torvavia.blockstead.display.DisplaySetup;
import com.github.torvavia.blockstead.economy.BalanceImport;
import com.github.torvavia.blockstead.economy.EconomyService;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.listeners.PlayerDisconnectListener;
import com.github.torvavia.blockstead.listeners.PlayerJoinListener;
import com.github.torvavia.blockstead.listeners.PlayerMoveListener;
import com.github.torvavia.blockstead.listeners.PlotProtectionListener;
import com.github.torvavia.blockstead.players.PlayerUtility;
import com.github.torvavia.blockstead.plots.ConsistencyCheck;
import com.github.torvavia.blockstead.plots.HomeService;
import com.github.torvavia.blockstead.plots.LegacyFlagFix;
import com.github.torvavia.blockstead.plots.PlotService;
import com.github.torvavia.blockstead.plots.SnapshotService;
import com.github.torvavia.blockstead.roles.RoleService;
import com.github.torvavia.blockstead.storage.Backups;
import com.github.torvavia.blockstead.storage.DataException;
import com.github.torvavia.blockstead.storage.Database;
import com.github.torvavia.blockstead.util.BlocksteadFlags;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.StringFlag;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point wiring configuration, storage, services and command registration.
 */
public final class Blockstead extends JavaPlugin {

    /**
     * Set first in onEnable, so getInstance already works for any code that runs during the rest
     * of enabling.
     */
    private static Blockstead instance;

    /**
     * Looked up by plugin name; the lookup gives null when no plugin of that name is loaded.
     */
    private static WorldGuardPlugin worldGuardPlugin;
    private static WorldEditPlugin worldEditPlugin;

    /**
     * Assigned only when the display is enabled in the config and LuckPerms is present, so
     * onDisable checks it for null before stopping it.
     */
    private static DisplayService display;
    private static PluginConfig pluginConfig;

    /**
     * Stays null when opening fails, and onEnable then returns before any service, listener or
     * command below is created.
     */
    private static Database database;
    private static EconomyService economy;
    private static HomeService homes;
    private static PlotService plotService;
    private static CityService cities;

    @Override
    public void onLoad() {
        // WorldGuard accepts new flags only before it enables, which is why registration happens
        // in onLoad rather than onEnable. The flag returned here is kept in the public static
        // REGIONNAME.
        REGIONNAME = BlocksteadFlags.register(
                new StringFlag("region-name"), StringFlag.class, getLogger());

        BlocksteadFlags.registerAll(getLogger());
    }

    @Override
    public void onEnable() {
        Blockstead.instance = this;

        Blockstead.worldEditPlugin = (WorldEditPlugin) getServer().getPluginManager().getPlugin("WorldEdit");
        Blockstead.worldGuardPlugin = (WorldGuardPlugin) getServer().getPluginManager().getPlugin("WorldGuard");

        // Loaded before everything else because the language, backup, priority, display and import
        // settings used below all come from it.
        Blockstead.pluginConfig = PluginConfig.load(this);
        Messages.load(this, pluginConfig.getLanguage(), pluginConfig.getFallbackLanguage());

        if (pluginConfig.isBackupsEnabled()) {
            // The backup is taken before the database file is opened, with the configured keep
            // count passed along.
            Backups.createStartupBackup(this, pluginConfig.getBackupsKeep());
        }

        try {
            // The file data.db sits in the plugin's data folder. Any SQLException here disables
            // the plugin and ends enabling at this point.
            Blockstead.database = new Database(new File(getDataFolder(), "data.db"));
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Could not open the database. Disabling the plugin. " + ex.getMessage(), ex);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        Blockstead.economy = new EconomyService();
        Blockstead.homes = new HomeService(database);
        Blockstead.cities = new CityService(pluginConfig, getLogger());
        // PlotService receives every other service, plus a RoleService and a SnapshotService
        // created only for it, so it must be built last.
        Blockstead.plotService = new PlotService(database, economy, homes, new RoleService(database, pluginConfig),
                new SnapshotService(getDataFolder()), cities, pluginConfig, getLogger());

        try {
            // The legacy flag fix runs before the consistency check, so the check sees the
            // repaired data. A DataException from either step is logged and enabling carries on.
            LegacyFlagFix.runOnce(database, getLogger());
            ConsistencyCheck.run(database, plotService, cities, pluginConfig.getPlotPriority(), getLogger());
        } catch (DataException ex) {
            getLogger().log(Level.SEVERE, ex.getMessage(), ex);
        }

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerDisconnectListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerMoveListener(), this);
        getServer().getPluginManager().registerEvents(new PlotProtectionListener(plotService), this);

        // Commands are registered through Paper's lifecycle COMMANDS event, and the plot command
        // also answers to the alias p.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            Commands commands = event.registrar();
            commands.register(PlotCommand.build(), "Plot commands", List.of("p"));
            commands.register(CityCommand.build(), "City commands");
            commands.register(InfoCommand.build(), "Version, license and source code of Blockstead");
            commands.register(AnnounceCommand.build("announce"), "Highlighted server message from the team to everyone");
        });

        // Display setup needs LuckPerms; when the display is enabled but LuckPerms is missing,
        // only a warning is logged.
        if (pluginConfig.isDisplayEnabled() && getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            display = DisplaySetup.enable(this, pluginConfig);
        } else if (pluginConfig.isDisplayEnabled()) {
            getLogger().warning("LuckPerms is not installed"
                    + " – prefixes in chat and tab list are disabled.");
        }

        // Players already online when the plugin enables, as after a reload, get no join event, so
        // they are initialised here.
        for (Player player : getServer().getOnlinePlayers()) {
            PlayerUtility.initBSPlayer(player);
        }

        // The economy status and the balance import run on the first server tick.
        getServer().getScheduler().runTask(this, () -> {
            economy.logStatus(getLogger());
            try {
                // A DataException from the import is logged inside the task and does not
                // propagate.
                BalanceImport.run(database, economy, pluginConfig.isImportOldBalances(), getLogger());
            } catch (DataException ex) {
                getLogger().log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
    }

    @Override
    public void onDisable() {
        // Both null checks cover an onEnable that stopped early or never set up the display.
        if (display != null) {
            display.stop();
        }
        if (database != null) {
            try {
                // A failure to close is logged as a warning and shutdown continues.
                database.close();
            } catch (SQLException ex) {
                getLogger().log(Level.WARNING, "Could not close the database cleanly.", ex);
            }
        }
    }

    public static Blockstead getInstance() {
        return instance;
    }

    public static WorldGuardPlugin getWorldGuardPlugin() {
        return worldGuardPlugin;
    }

    public static WorldEditPlugin getWorldEditPlugin() {
        return worldEditPlugin;
    }

    public static EconomyService getEconomy() {
        return economy;
    }

    public static HomeService getHomes() {
        return homes;
    }

    public static PlotService getPlotService() {
        return plotService;
    }

    public static CityService getCities() {
        return cities;
    }

    public static PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    /**
     * Assigned in onLoad from the flag registration, so it is set before onEnable runs.
     */
    public static StringFlag REGIONNAME;
}
