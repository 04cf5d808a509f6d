// Stand-in for the Vault API: net.milkbowl.vault.economy.Economy, the economy service other plugins call.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** The members Blockstead calls; an economy plugin registers an implementation in the services manager. */
public interface Economy {

    boolean isEnabled();

    String getName();

    String format(double amount);

    boolean hasAccount(OfflinePlayer player);

    boolean createPlayerAccount(OfflinePlayer player);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
