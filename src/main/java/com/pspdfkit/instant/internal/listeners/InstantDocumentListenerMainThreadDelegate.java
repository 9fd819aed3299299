/*
 * Wraps an InstantDocumentListener so that every callback is posted to a handler on the Android
 * main looper, and the wrapped listener then receives it there. Callers may report events from any
 * thread, and they are delivered in the order they were posted. Equality and hashing defer to the
 * wrapped listener, so a delegate matches another delegate around an equal listener and also the
 * bare listener itself, which lets collection lookups and removals work with either form.
 */
package com.pspdfkit.instant.internal.listeners;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.listeners.InstantDocumentListener;

@SuppressWarnings("deprecation")
public class InstantDocumentListenerMainThreadDelegate implements InstantDocumentListener {

    /**
     * Bound to the main looper, so posted runnables run on the main thread in FIFO order after the
     * posting method has returned.
     */
    @NonNull private final Handler handler = new Handler(Looper.getMainLooper());

    @NonNull private final InstantDocumentListener listener;

    public InstantDocumentListenerMainThreadDelegate(@NonNull InstantDocumentListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (obj instanceof InstantDocumentListenerMainThreadDelegate) {
            InstantDocumentListenerMainThreadDelegate other = (InstantDocumentListenerMainThreadDelegate) obj;
            // Two delegates are equal exactly when the listeners they wrap are equal.
            return this.listener.equals(other.listener);
        }

        // A delegate is also equal to the listener it wraps.
        if (obj instanceof InstantDocumentListener) {
            InstantDocumentListener other = (InstantDocumentListener) obj;
            return this.listener.equals(other);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the wrapped listener's hash, so a delegate and the listener it wraps land in the
        // same hash bucket, as their equality requires.
        return listener.hashCode();
    }

    @Override
    public void onAuthenticationFailed(@NonNull InstantPdfDocument document, @NonNull InstantException exception) {
        // Each callback captures its arguments and only posts. The wrapped method runs later on
        // the main thread, even when this call is already made on the main thread.
        handler.post(() -> listener.onAuthenticationFailed(document, exception));
    }

    @Override
    public void onAuthenticationFinished(@NonNull InstantPdfDocument document, @NonNull String jwt) {
        handler.post(() -> listener.onAuthenticationFinished(document, jwt));
    }

    @Override
    public void onDocumentCorrupted(@NonNull InstantPdfDocument document) {
        handler.post(() -> listener.onDocumentCorrupted(document));
    }

    @Override
    public void onDocumentInvalidated(@NonNull InstantPdfDocument document) {
        handler.post(() -> listener.onDocumentInvalidated(document));
    }

    @Override
    public void onDocumentStateChanged(@NonNull InstantPdfDocument document, @NonNull InstantDocumentState state) {
        handler.post(() -> listener.onDocumentStateChanged(document, state));
    }

    @Override
    public void onSyncError(@NonNull InstantPdfDocument document, @NonNull InstantException exception) {
        handler.post(() -> listener.onSyncError(document, exception));
    }

    @Override
    public void onSyncFinished(@NonNull InstantPdfDocument document) {
        handler.post(() -> listener.onSyncFinished(document));
    }

    @Override
    public void onSyncStarted(@NonNull InstantPdfDocument document) {
        handler.post(() -> listener.onSyncStarted(document));
    }
}
