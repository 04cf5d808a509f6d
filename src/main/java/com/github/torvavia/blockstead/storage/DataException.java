package com.github.torvavia.blockstead.storage;

/**
 * A failed read or write of the plugin's database. It is unchecked, so the services can throw it
 * through the command lambdas; CommandSupport.run and the startup code catch it and log it.
 */
public class DataException extends RuntimeException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
