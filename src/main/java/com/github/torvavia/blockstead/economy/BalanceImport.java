/*
 * Reads every account row that has no import stamp and sets each player's economy balance to the
 * stored amount. run drives the flow: readPending loads the rows into a map sorted by uuid, each
 * entry goes through EconomyService.setBalance, and markImported stamps the row only after a
 * successful result. A failed account is logged and stays pending. An SQL error while reading or
 * stamping is rethrown as DataException and ends the run.
 */
package com.github.torvavia.blockstead.economy;

import com.github.torvavia.blockstead.storage.DataException;
import com.github.torvavia.blockstead.storage.Database;
import com.github.torvavia.blockstead.util.PlayerLookup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Transfers balances remembered by Blockstead 1.x to the server currency through Vault.
 * The transfer only runs when {@code import-old-balances} is enabled.
 *
 * <p>A row gets {@code imported_at} <em>only</em> when the economy plugin confirms
 * the new balance. If no economy plugin is running yet or the transfer fails, the row
 * remains ({@code imported_at IS NULL}) and the transfer gets another try at the next start.
 */
public final class BalanceImport {

    private BalanceImport() {
    }

    public static void run(Database database, EconomyService economy, boolean enabled, Logger log) {
        // Rows are read before the enabled and availability checks so those branches can report
        // how many balances are waiting. An empty result returns without logging anything.
        Map<UUID, Long> pending = readPending(database);
        if (pending.isEmpty()) {
            return;
        }
        // Nothing is stamped here, so enabling the option later still finds the same rows.
        if (!enabled) {
            log.info(pending.size() + " balance(s) from Blockstead 1.x are not transferred "
                    + "(economy.import-old-balances: false).");
            return;
        }
        if (!economy.isAvailable()) {
            log.warning(pending.size() + " balance(s) from Blockstead 1.x are waiting to be transferred, "
                    + "but no economy plugin is available through Vault. Trying again at the next start.");
            return;
        }

        log.info("Transferring " + pending.size() + " balance(s) from Blockstead 1.x to the economy plugin …");
        int done = 0;
        for (Map.Entry<UUID, Long> account : pending.entrySet()) {
            UUID uuid = account.getKey();
            long balance = account.getValue();
            // The name is only used in the log lines.
            String name = PlayerLookup.nameOf(uuid);

            Transaction result;
            // Any runtime exception from the player lookup or from the provider becomes a failed
            // Transaction, so one bad account does not stop the loop. The exception's toString
            // serves as the error text.
            try {
                OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
                result = economy.setBalance(player, balance);
            } catch (RuntimeException e) {
                result = Transaction.failed(e.toString());
            }

            if (result.success()) {
                // A DataException from stamping propagates and ends the loop, so the remaining
                // accounts stay pending.
                markImported(database, uuid);
                log.info("Balance transferred: " + name + " (" + uuid + ") = " + balance);
                done++;
            } else {
                log.warning("Balance NOT transferred: " + name + " (" + uuid + ") = " + balance
                        + " – " + result.error() + ". Trying again at the next start.");
            }
        }
        // For example, with 3 pending rows and 2 successes this logs "2 of 3".
        log.info("Transfer finished: " + done + " of " + pending.size() + " account(s) transferred.");
    }

    private static Map<UUID, Long> readPending(Database database) {
        Map<UUID, Long> pending = new LinkedHashMap<>();
        // ORDER BY uuid, kept by the LinkedHashMap, fixes the processing and logging order by the
        // uuid text.
        String sql = "SELECT uuid, balance FROM accounts WHERE imported_at IS NULL ORDER BY uuid";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql);
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                // Column 1 is parsed as a UUID. Column 2 is read as a long, so an SQL NULL balance
                // becomes 0.
                pending.put(UUID.fromString(result.getString(1)), result.getLong(2));
            }
            return pending;
        } catch (SQLException e) {
            throw new DataException("Could not read old balances", e);
        }
    }

    private static void markImported(Database database, UUID uuid) {
        String sql = "UPDATE accounts SET imported_at = ? WHERE uuid = ?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            // The stamp is epoch milliseconds. Any non-null value excludes the row from the
            // pending query.
            statement.setLong(1, System.currentTimeMillis());
            statement.setString(2, uuid.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not record the transfer of " + uuid, e);
        }
    }
}
