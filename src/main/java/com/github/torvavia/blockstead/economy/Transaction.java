/*
 * Holds a success flag and an error text. The factories give null on success and a non-blank
 * message on failure.
 */
package com.github.torvavia.blockstead.economy;

/** Result of an economy transaction. */
public record Transaction(boolean success, String error) {

    static Transaction ok() {
        return new Transaction(true, null);
    }

    static Transaction failed(String error) {
        return new Transaction(false, error == null || error.isBlank() ? "unknown error" : error);
    }
}
