package com.android.vending;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException contains an IabResult, which you can retrieve by
 * calling {@link #getResult()}.
 */
public class IabException extends Exception {
    public IabResult mResult;

    /**
     * The exception message is read from the result, so r must not be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.message, cause);
        this.mResult = r;
    }

    /**
     * Wraps the code and message in a new result that has no cause.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message), (Exception)null);
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and status code) that corresponds to what went wrong. */
    public IabResult getResult() {
        return mResult;
    }
}
