package com.github.torvavia.blockstead.economy;

import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;

/**
 * Economy adapter over Vault. Without Vault/an economy plugin, Blockstead still
 * runs – only buying is reported as unavailable.
 *
 * <p>The Vault interface classes are loaded exclusively in the
 * Vault-guarded internal class {@code VaultEconomy}. So {@link #isAvailable()}
 * is additionally gated by a class test: if Vault is present, all calls are
 * safe; if Vault is <em>not</em> present, {@link VaultEconomy} is never
 * touched.
 */
public class EconomyService {

    /**
     * The class is held as a string only, so testing for it never loads a Vault class.
     */
    private static final String VAULT_ECONOMY_CLASS = "net.milkbowl.vault.economy.Economy";

    private final boolean vaultPresent;

    public EconomyService() {
        // Checked once at construction. Every later call reuses this result.
        this.vaultPresent = isVaultPresent();
    }

    private static boolean isVaultPresent() {
        try {
            Class.forName(VAULT_ECONOMY_CLASS);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public boolean isAvailable() {
        // vaultPresent is tested first. Short-circuiting keeps VaultEconomy from loading when
        // Vault is missing.
        return vaultPresent && VaultEconomy.isAvailable();
    }

    /** The balance as a floating-point number – {@code 0} without an economy plugin. */
    public double getBalance(OfflinePlayer player) {
        if (!isAvailable()) {
            return 0;
        }
        // VaultEconomy.getBalance does not catch. A missing or throwing provider reads as 0 here.
        try {
            return VaultEconomy.getBalance(player);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Whether the player can cover {@code amount} – else {@code false}. */
    public boolean has(OfflinePlayer player, long amount) {
        if (!isAvailable()) {
            return false;
        }
        try {
            return VaultEconomy.has(player, amount);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public Transaction withdraw(OfflinePlayer player, long amount) {
        // No catch is needed here because VaultEconomy.withdraw and deposit already turn
        // exceptions into failed Transactions.
        return isAvailable() ? VaultEconomy.withdraw(player, amount) : unavailable();
    }

    public Transaction deposit(OfflinePlayer player, long amount) {
        return isAvailable() ? VaultEconomy.deposit(player, amount) : unavailable();
    }

    /** Sets the balance exactly – only used for the one-time transfer of 1.x balances. */
    Transaction setBalance(OfflinePlayer player, long amount) {
        return isAvailable() ? VaultEconomy.setBalance(player, amount) : unavailable();
    }

    /** Formats an amount through the economy plugin (e.g. "$100" or "100 coins"). */
    public String format(double amount) {
        if (isAvailable()) {
            try {
                return VaultEconomy.format(amount);
            } catch (RuntimeException ignored) {
                // falls through to the plain-number fallback
            }
        }
        // Whole numbers drop the decimal part: 100.0 gives "100", while 2.5 stays "2.5".
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    public void logStatus(Logger log) {
        if (!vaultPresent) {
            log.warning("Vault is not installed – plots cannot be bought (staff can still assign them).");
        } else if (!VaultEconomy.isAvailable()) {
            log.warning("Vault is installed, but no economy plugin (e.g. EssentialsX) is active "
                    + "– plots cannot be bought (staff can still assign them).");
        } else {
            log.info("Server currency through Vault: " + VaultEconomy.providerName());
        }
    }

    private static Transaction unavailable() {
        return Transaction.failed("no economy plugin available through Vault");
    }
}
