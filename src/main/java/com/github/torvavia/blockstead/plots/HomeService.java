/*
 * Stores player homes in the homes table, each recorded under the player's UUID together with
 * world name, plot id, position and view angles. setHome writes with INSERT OR REPLACE. getHome
 * rebuilds a Bukkit Location only when the stored world is loaded. The three delete methods remove
 * homes by player, by player and plot, or by plot. Every SQLException is rethrown as a
 * DataException with the cause attached.
 */
package com.github.torvavia.blockstead.plots;

import com.github.torvavia.blockstead.storage.DataException;
import com.github.torvavia.blockstead.storage.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/** Plot homes as stored in the database. */
public class HomeService {

    private final Database database;

    /**
     * location is empty when the stored world is not loaded; worldName and plotId are still filled
     * in from the row.
     */
    public record Home(String worldName, String plotId, Optional<Location> location) {
    }

    public HomeService(Database database) {
        this.database = database;
    }

    public void setHome(UUID uuid, Plot plot, Location location) {
        // INSERT OR REPLACE replaces a row that conflicts on a unique key instead of failing with
        // a constraint error.
        try (PreparedStatement statement = database.getConnection().prepareStatement(
                "INSERT OR REPLACE INTO homes (uuid, world, plot_id, x, y, z, yaw, pitch)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, plot.world().getName());
            statement.setString(3, plot.id());
            statement.setDouble(4, location.getX());
            statement.setDouble(5, location.getY());
            statement.setDouble(6, location.getZ());
            // Yaw and pitch are floats on Location, so they are bound as floats rather than
            // doubles.
            statement.setFloat(7, location.getYaw());
            statement.setFloat(8, location.getPitch());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not save home", e);
        }
    }

    public Optional<Home> getHome(UUID uuid) {
        try (PreparedStatement statement = database.getConnection().prepareStatement(
                "SELECT world, plot_id, x, y, z, yaw, pitch FROM homes WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                // No row for this UUID yields an empty Optional. With a row present, only the
                // first row is read.
                if (!result.next()) {
                    return Optional.empty();
                }
                String worldName = result.getString(1);
                World world = Bukkit.getWorld(worldName);
                // Column indexes follow the SELECT order: 3 to 5 are x, y and z, and 6 and 7 are
                // yaw and pitch.
                Optional<Location> location = world == null
                        ? Optional.empty()
                        : Optional.of(new Location(world, result.getDouble(3), result.getDouble(4),
                                result.getDouble(5), result.getFloat(6), result.getFloat(7)));
                // Column 2 is plot_id; it is returned even when the location is empty.
                return Optional.of(new Home(worldName, result.getString(2), location));
            }
        } catch (SQLException e) {
            throw new DataException("Could not read home", e);
        }
    }

    public void deleteHome(UUID uuid) {
        try (PreparedStatement statement = database.getConnection()
                .prepareStatement("DELETE FROM homes WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not delete home", e);
        }
    }

    /**
     * Deletes the player's home only if it lies on this plot; a home on another plot stays, and
     * matching zero rows is not an error.
     */
    public void deleteHomeIfOnPlot(UUID uuid, Plot plot) {
        try (PreparedStatement statement = database.getConnection().prepareStatement(
                "DELETE FROM homes WHERE uuid = ? AND world = ? AND plot_id = ?")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, plot.world().getName());
            statement.setString(3, plot.id());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not delete home", e);
        }
    }

    /**
     * Removes the homes of every player on this plot, not just one player's.
     */
    public void deleteHomesOnPlot(Plot plot) {
        try (PreparedStatement statement = database.getConnection().prepareStatement(
                "DELETE FROM homes WHERE world = ? AND plot_id = ?")) {
            statement.setString(1, plot.world().getName());
            statement.setString(2, plot.id());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not delete homes", e);
        }
    }
}
