/*
 * Loads every row of plot_roles into an in-memory map once, at construction, and answers all reads
 * from that map without touching the database. Writes run their SQL first and update the map only
 * after the statement succeeds, so a failed write throws DataException and leaves the cache
 * unchanged. Right checks and chat descriptions resolve the stored key against the configured
 * roles on each call, so config changes apply without reloading; a member with no stored role has
 * every right.
 */
package com.github.torvavia.blockstead.roles;

import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.plots.Plot;
import com.github.torvavia.blockstead.storage.DataException;
import com.github.torvavia.blockstead.storage.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/**
 * Assigns roles to members of a plot: each member holds at most one role per
 * plot, and a role can go to several people.
 */
public class RoleService {

    private final Database database;
    private final PluginConfig config;

    /**
     * Outer key is the "world/plotId" string from key(...), inner map goes from member UUID to the
     * raw role key; keys are kept as text, so a key whose role has left the config stays stored.
     */
    private final Map<String, Map<UUID, String>> cache = new HashMap<>();

    public RoleService(Database database, PluginConfig config) {
        this.database = database;
        this.config = config;
        // Runs in the constructor, so a database error here makes construction itself fail with
        // DataException.
        loadAll();
    }

    private void loadAll() {
        String sql = "SELECT world, plot_id, uuid, role FROM plot_roles";
        try (Statement statement = database.getConnection().createStatement();
                ResultSet result = statement.executeQuery(sql)) {
            while (result.next()) {
                // Map.put means that if several rows name the same member on the same plot, the
                // last row read wins.
                cache.computeIfAbsent(key(result.getString(1), result.getString(2)), k -> new HashMap<>())
                        .put(UUID.fromString(result.getString(3)), result.getString(4));
            }
        } catch (SQLException e) {
            throw new DataException("Could not load roles", e);
        }
    }

    /** The role key, or null if the member has no role. */
    public String getRoleKey(Plot plot, UUID uuid) {
        // Both a plot with no entry and a member missing from it yield null, which callers treat
        // as "all rights".
        Map<UUID, String> roles = cache.get(key(plot));
        return roles == null ? null : roles.get(uuid);
    }

    /** Whether the member may use the right (no role = all rights). */
    public boolean memberHasRight(Plot plot, UUID uuid, PlotRight right) {
        String roleKey = getRoleKey(plot, uuid);
        if (roleKey == null) {
            return true;
        }
        // A stored key that no longer matches a configured role yields false for every right, the
        // opposite of having no role at all.
        PlotRole role = config.findRole(roleKey);
        return role != null && role.has(right);
    }

    /** The role as text for chat display. */
    public Component describeMember(Plot plot, UUID uuid, CommandSender recipient) {
        String roleKey = getRoleKey(plot, uuid);
        if (roleKey == null) {
            return Messages.get(recipient, "role.member-all-rights");
        }
        PlotRole role = config.findRole(roleKey);
        // An unknown key is still shown, by its raw text through the "role.unknown" message.
        return role != null ? role.displayName(recipient)
                : Messages.get(recipient, "role.unknown", Messages.arg("key", roleKey));
    }

    public void setRole(Plot plot, UUID uuid, String roleKey) {
        String sql = "INSERT OR REPLACE INTO plot_roles (world, plot_id, uuid, role) VALUES (?, ?, ?, ?)";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, plot.world().getName());
            statement.setString(2, plot.id());
            statement.setString(3, uuid.toString());
            statement.setString(4, roleKey);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not save role", e);
        }
        // The put replaces any earlier role of this member, keeping one role per member per plot
        // in memory.
        cache.computeIfAbsent(key(plot), k -> new HashMap<>()).put(uuid, roleKey);
    }

    public void removeRole(Plot plot, UUID uuid) {
        String sql = "DELETE FROM plot_roles WHERE world = ? AND plot_id = ? AND uuid = ?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, plot.world().getName());
            statement.setString(2, plot.id());
            statement.setString(3, uuid.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not remove role", e);
        }
        // No cache entry for the plot means nothing to remove; the DELETE has already run either
        // way.
        Map<UUID, String> roles = cache.get(key(plot));
        if (roles != null) {
            roles.remove(uuid);
        }
    }

    /** When a plot is deleted, all of its roles disappear with it. */
    public void deleteRolesOnPlot(Plot plot) {
        String sql = "DELETE FROM plot_roles WHERE world = ? AND plot_id = ?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, plot.world().getName());
            statement.setString(2, plot.id());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not delete roles", e);
        }
        // Drops the plot's whole inner map so later lookups return null for every member.
        cache.remove(key(plot));
    }

    private static String key(Plot plot) {
        return key(plot.world().getName(), plot.id());
    }

    private static String key(String world, String plotId) {
        // Example: world "survival" and plot id "a1" give "survival/a1"; key(Plot) and loadAll
        // must build keys the same way or lookups miss.
        return world + "/" + plotId;
    }
}
