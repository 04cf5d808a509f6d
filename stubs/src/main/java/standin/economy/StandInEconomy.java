// Stand-in for an economy plugin's Vault Economy: balances per player, kept in memory.
package standin.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * A Vault Economy whose balances live in one static in-memory map keyed by UUID and are lost when
 * the server stops. A player without an account reads as balance 0, and a successful deposit or
 * withdrawal stores the account without createPlayerAccount.
 */
final class StandInEconomy implements Economy {

    /** Accounts by player UUID; shared by every instance, so the money line works before the plugin enables. */
    private static final Map<UUID, Double> BALANCES = new HashMap<>();

    private final Plugin plugin;

    StandInEconomy(Plugin plugin) {
        this.plugin = plugin;
    }

    static synchronized void set(UUID player, double amount) {
        BALANCES.put(player, amount);
    }

    @Override
    public boolean isEnabled() {
        return plugin.isEnabled();
    }

    @Override
    public String getName() {
        return plugin.getName();
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%.2f", amount);
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        synchronized (StandInEconomy.class) {
            return BALANCES.containsKey(player.getUniqueId());
        }
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        synchronized (StandInEconomy.class) {
            return BALANCES.putIfAbsent(player.getUniqueId(), 0.0) == null;
        }
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        synchronized (StandInEconomy.class) {
            return BALANCES.getOrDefault(player.getUniqueId(), 0.0);
        }
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        synchronized (StandInEconomy.class) {
            double balance = BALANCES.getOrDefault(player.getUniqueId(), 0.0);
            if (amount < 0) {
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw a negative amount");
            }
            if (balance < amount) {
                return new EconomyResponse(0, balance, ResponseType.FAILURE,
                        "Insufficient funds: " + format(balance) + " of " + format(amount));
            }
            BALANCES.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
        }
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        synchronized (StandInEconomy.class) {
            double balance = BALANCES.getOrDefault(player.getUniqueId(), 0.0);
            if (amount < 0) {
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit a negative amount");
            }
            BALANCES.put(player.getUniqueId(), balance + amount);
            return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
        }
    }
}
