package com.github.torvavia.blockstead.display;

import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.util.TextFormat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Shows LuckPerms prefixes and suffixes around names in chat and tab list.
 * Implementation on the Scoreboard team system.
 */
public class DisplayService {

    /**
     * Marks teams owned by this plugin. Both removal methods touch only names with this prefix and
     * leave other plugins' teams alone.
     */
    private static final String TEAM_PREFIX = "bs_";
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final Plugin plugin;
    private final LuckPerms luckPerms;
    private final PluginConfig config;
    private EventSubscription<UserDataRecalculateEvent> subscription;

    public DisplayService(Plugin plugin, LuckPerms luckPerms, PluginConfig config) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
        this.config = config;
    }

    public void start() {
        // Prefix changes arrive asynchronously; touching the scoreboard only happens on
        // the main thread (scoreboards are not thread-safe).
        subscription = luckPerms.getEventBus().subscribe(plugin, UserDataRecalculateEvent.class,
                event -> Bukkit.getScheduler().runTask(plugin, () -> {
                    // The player may have gone offline before the task runs.
                    Player player = Bukkit.getPlayer(event.getUser().getUniqueId());
                    if (player != null) {
                        apply(player);
                    }
                }));
        // A plugin reload leaves the previous instance's teams on the scoreboard –
        // clean up first, then give all online players their team.
        removeAllTeams();
        Bukkit.getOnlinePlayers().forEach(this::apply);
    }

    public void stop() {
        if (subscription != null) {
            subscription.close();
        }
        removeAllTeams();
    }

    /** Removes all teams owned by this plugin (also stale ones from a previous plugin instance). */
    private void removeAllTeams() {
        for (Team team : Bukkit.getScoreboardManager().getMainScoreboard().getTeams()) {
            if (team.getName().startsWith(TEAM_PREFIX)) {
                team.unregister();
            }
        }
    }

    public Component prefix(Player player) {
        return legacy(luckPerms.getPlayerAdapter(Player.class).getMetaData(player).getPrefix());
    }

    public Component suffix(Player player) {
        return legacy(luckPerms.getPlayerAdapter(Player.class).getMetaData(player).getSuffix());
    }

    /** Formats a chat line with the configured chat format. */
    public Component chatLine(Player player, Component message) {
        return fill(config.getChatFormat(), player, message);
    }

    public Component tabName(Player player) {
        return fill(config.getTabFormat(), player, Component.empty());
    }

    /** Assigns the tab name and moves the player into a team sorted by weight. */
    public void apply(Player player) {
        player.playerListName(tabName(player));

        if (!config.isTabSorting() && !config.isNametag()) {
            return;
        }
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        // registerNewTeam fails on a name that already exists, so the player's old team goes
        // first.
        removeTeam(player);

        // Teams list alphabetically in the client tab list, so the weight is encoded
        // in the name.
        int sortKey = config.isTabSorting() ? 9999 - clamp(highestGroupWeight(player), 0, 9999) : 9999;
        Team team = scoreboard.registerNewTeam(TEAM_PREFIX + String.format("%04d", sortKey)
                + "_" + player.getName());
        if (config.isNametag()) {
            team.prefix(prefix(player));
            team.suffix(suffix(player));
        }
        team.addEntry(player.getName());
    }

    public void removeTeam(Player player) {
        Team current = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
        if (current != null && current.getName().startsWith(TEAM_PREFIX)) {
            current.unregister();
        }
    }

    /** Highest weight among all inherited groups – the rank sort key. */
    private int highestGroupWeight(Player player) {
        User user = luckPerms.getPlayerAdapter(Player.class).getUser(player);
        int highest = 0;
        for (Group group : user.getInheritedGroups(user.getQueryOptions())) {
            // A group without a weight counts as 0.
            highest = Math.max(highest, group.getWeight().orElse(0));
        }
        return highest;
    }

    private Component fill(String template, Player player, Component message) {
        Component result = TextFormat.format(template);
        // {message} is replaced last, so placeholder text a player types in chat is not expanded.
        result = replace(result, "{prefix}", prefix(player));
        result = replace(result, "{name}", Component.text(player.getName()));
        result = replace(result, "{suffix}", suffix(player));
        return replace(result, "{message}", message);
    }

    private static Component replace(Component component, String placeholder, Component value) {
        return component.replaceText(TextReplacementConfig.builder()
                .matchLiteral(placeholder).replacement(value).build());
    }

    private static Component legacy(String text) {
        // Empty component for a missing or empty LuckPerms value.
        return text == null || text.isEmpty() ? Component.empty() : LEGACY.deserialize(text);
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}
