/*
 * Fetches the Economy service from Bukkit's services manager on every call and forwards balance
 * queries and changes to it, turning responses into Transaction results. isAvailable and the three
 * mutating methods catch runtime exceptions and return false or a failed Transaction. getBalance,
 * has, format and providerName let exceptions reach the caller. deposit and setBalance first
 * create an account when the provider reports none.
 */
package com.github.torvavia.blockstead.economy;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * The only place in Blockstead that references the Vault interface classes directly.
 * Callers must be protected by a {@code class test} for
 * {@code net.milkbowl.vault.economy.Economy}, otherwise class loading of this
 * class fails with {@link NoClassDefFoundError} when Vault is not installed.
 */
final class VaultEconomy {

    private VaultEconomy() {
    }

    /**
     * Nothing is cached, so a provider registered or replaced after startup is picked up. Returns
     * null when no provider is registered.
     */
    private static Economy provider() {
        RegisteredServiceProvider<Economy> registration =
                Bukkit.getServicesManager().getRegistration(Economy.class);
        return registration == null ? null : registration.getProvider();
    }

    static boolean isAvailable() {
        try {
            Economy economy = provider();
            return economy != null && economy.isEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String providerName() {
        Economy economy = provider();
        return economy == null ? null : economy.getName();
    }

    /**
     * Expects a registered provider, because EconomyService checks isAvailable before calling
     * this.
     */
    static double getBalance(OfflinePlayer player) {
        return provider().getBalance(player);
    }

    static boolean has(OfflinePlayer player, double amount) {
        return provider().has(player, amount);
    }

    static Transaction withdraw(OfflinePlayer player, double amount) {
        try {
            return toTransaction(provider().withdrawPlayer(player, amount));
        } catch (RuntimeException e) {
            return Transaction.failed(e.toString());
        }
    }

    static Transaction deposit(OfflinePlayer player, double amount) {
        try {
            Economy economy = provider();
            if (!economy.hasAccount(player)) {
                economy.createPlayerAccount(player);
            }
            return toTransaction(economy.depositPlayer(player, amount));
        } catch (RuntimeException e) {
            return Transaction.failed(e.toString());
        }
    }

    static Transaction setBalance(OfflinePlayer player, double amount) {
        try {
            Economy economy = provider();
            if (!economy.hasAccount(player)) {
                economy.createPlayerAccount(player);
            }
            // The target is reached through the difference from the current balance. With a target
            // of 500, a balance of 320 gives a deposit of 180, and 650 gives a withdrawal of 150.
            // An equal balance returns ok without any call.
            double difference = amount - economy.getBalance(player);
            if (difference > 0) {
                return toTransaction(economy.depositPlayer(player, difference));
            }
            if (difference < 0) {
                return toTransaction(economy.withdrawPlayer(player, -difference));
            }
            return Transaction.ok();
        } catch (RuntimeException e) {
            return Transaction.failed(e.toString());
        }
    }

    static String format(double amount) {
        return provider().format(amount);
    }

    private static Transaction toTransaction(EconomyResponse response) {
        // A null or blank errorMessage becomes "unknown error" through Transaction.failed.
        return response.transactionSuccess() ? Transaction.ok() : Transaction.failed(response.errorMessage);
    }
}
