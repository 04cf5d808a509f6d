// Stand-in for the Vault API: net.milkbowl.vault.economy.EconomyResponse, the outcome of a transaction.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    public enum ResponseType {
        SUCCESS,
        FAILURE
    }

    /** The amount moved. */
    public final double amount;
    /** The balance after the transaction. */
    public final double balance;
    public final ResponseType type;
    /** Why the transaction failed; null on success. */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
