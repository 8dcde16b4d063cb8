/*
 * A checked exception that keeps its message so both `getMessage` and `toString` return exactly
 * that text.
 */
package com.quadavan;

public class BkException extends Exception {

    private String message = null;

    public BkException(String message) {
        super(message);
        this.message = message;

    }

    @Override
    public String toString() {
        return message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
