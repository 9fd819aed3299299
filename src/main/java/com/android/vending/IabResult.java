package com.android.vending;

/**
 * The outcome of an in-app billing operation: a response code and its message.
 */
public class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }
}
