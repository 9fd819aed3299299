package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This helper class can be used to detect when all added annotation views are ready for display.
 */
public class AnnotationViewsReadyDetector {

    /**
     * Set of annotation views that are not ready yet.
     */
    @NonNull private final Set<AnnotationView> unreadyViews = Collections.synchronizedSet(new HashSet<>());

    /**
     * A listener that will get called after the last view got ready.
     */
    @Nullable private OnAllViewsReadyListener onAllViewsReadyListener;

    /**
     * Adds an annotation view to the set of views to be checked if ready.
     */
    public <T extends Annotation> void add(@NonNull final AnnotationView<T> annotationView) {
        // A non-null listener means a notification is still pending, so adding views now is
        // rejected. Once the listener has fired it is cleared, and add() is accepted again.
        if (onAllViewsReadyListener != null) {
            throw new IllegalStateException("Calling add() not allowed after callOnReady().");
        }

        // Mark the view as not ready yet.
        unreadyViews.add(annotationView);

        //noinspection unchecked
        annotationView.addOnReadyForDisplayListener(readyView -> {
            // The set is synchronized because ready callbacks may arrive from any thread.
            unreadyViews.remove(readyView);

            // Check if all views are ready now and notify the listener.
            OnAllViewsReadyListener listener = null;
            synchronized (AnnotationViewsReadyDetector.this) {
                if (unreadyViews.isEmpty()) {
                    listener = onAllViewsReadyListener;
                    // Cleared before the call so the listener fires at most once, even if more views
                    // report ready later.
                    onAllViewsReadyListener = null;
                }
            }
            if (listener != null) {
                listener.onAllViewsReady();
            }
        });
    }

    /**
     * Adds a listener that will get called if all views registered with {@link #add(AnnotationView)}
     * are ready for display. If there are no unready views left when this method is called, it will call the listener
     * immediately.
     */
    public void onceAllViewsReady(@NonNull final OnAllViewsReadyListener listener) {
        final boolean allReady;
        synchronized (this) {
            this.onAllViewsReadyListener = listener;
            // Fires right away when nothing is pending, including when no view was ever added.
            allReady = unreadyViews.isEmpty();
            if (allReady) {
                onAllViewsReadyListener = null;
            }
        }

        if (allReady) {
            // All views are already ready, notify the listener immediately.
            listener.onAllViewsReady();
        }
    }

    /**
     * Listener that will get called after the last view got ready.
     */
    public interface OnAllViewsReadyListener {

        void onAllViewsReady();

    }


}
