package com.github.torvavia.blockstead.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The plugin's SQLite file ({@code data.db}): one connection, opened at startup and closed at
 * shutdown. Missing tables are created on opening, so a new server and an upgraded one from
 * Blockstead 1.x both find every table the services query.
 */
public class Database {

    /**
     * The primary keys are the unique keys that the services' INSERT OR REPLACE statements rely
     * on: one purchase per plot, one home per player, one role per member and plot.
     */
    private static final String[] TABLES = {
        "CREATE TABLE IF NOT EXISTS plot_claims ("
                + "world TEXT NOT NULL, plot_id TEXT NOT NULL, payer TEXT NOT NULL,"
                + " price INTEGER NOT NULL, claimed_at INTEGER NOT NULL,"
                + " PRIMARY KEY (world, plot_id))",
        "CREATE TABLE IF NOT EXISTS homes ("
                + "uuid TEXT NOT NULL PRIMARY KEY, world TEXT NOT NULL, plot_id TEXT NOT NULL,"
                + " x REAL NOT NULL, y REAL NOT NULL, z REAL NOT NULL,"
                + " yaw REAL NOT NULL, pitch REAL NOT NULL)",
        "CREATE TABLE IF NOT EXISTS plot_roles ("
                + "world TEXT NOT NULL, plot_id TEXT NOT NULL, uuid TEXT NOT NULL, role TEXT NOT NULL,"
                + " PRIMARY KEY (world, plot_id, uuid))",
        // Balances kept by Blockstead 1.x; imported_at stays NULL until BalanceImport has moved
        // the balance to the economy plugin.
        "CREATE TABLE IF NOT EXISTS accounts ("
                + "uuid TEXT NOT NULL PRIMARY KEY, balance INTEGER NOT NULL, imported_at INTEGER)",
        "CREATE TABLE IF NOT EXISTS meta (key TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)",
    };

    private final Connection connection;

    /**
     * Opens the file, creating it and its folder if needed, and creates the missing tables.
     * Throws SQLException when the file cannot be opened or the tables cannot be created.
     */
    public Database(File file) throws SQLException {
        File folder = file.getAbsoluteFile().getParentFile();
        // A folder that cannot be made surfaces as the driver's SQLException below.
        if (folder != null && !folder.isDirectory()) {
            folder.mkdirs();
        }
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        try (Statement statement = connection.createStatement()) {
            // Write-ahead logging: recent commits may sit in data.db-wal, which is why the startup
            // backup copies it (and data.db-shm) along with data.db.
            statement.execute("PRAGMA journal_mode=WAL");
            for (String table : TABLES) {
                statement.executeUpdate(table);
            }
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /** The stored value of a marker or setting, {@code null} when it was never set. */
    public String getMeta(String key) {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT value FROM meta WHERE key = ?")) {
            statement.setString(1, key);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new DataException("Could not read " + key + " from the database", e);
        }
    }

    /** Stores the value, replacing an earlier one under the same key. */
    public void setMeta(String key, String value) {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT OR REPLACE INTO meta (key, value) VALUES (?, ?)")) {
            statement.setString(1, key);
            statement.setString(2, value);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not store " + key + " in the database", e);
        }
    }

    public void close() throws SQLException {
        connection.close();
    }
}
