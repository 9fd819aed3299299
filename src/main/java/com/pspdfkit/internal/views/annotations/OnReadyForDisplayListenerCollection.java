package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.ListenerCollection;

/**
 * <p>Utility class to manage collection of {@link AnnotationView.OnReadyForDisplayListener}.</p>
 */
public class OnReadyForDisplayListenerCollection< T extends Annotation > {

    @NonNull
    private final AnnotationView<T> annotationView;

    @NonNull
    private final ListenerCollection<AnnotationView.OnReadyForDisplayListener<T>> onReadyForDisplayListeners = new ListenerCollection<>();

    public OnReadyForDisplayListenerCollection(@NonNull AnnotationView<T> annotationView) {
        this.annotationView = annotationView;
    }

    /**
     * A listener added after notifyReadyForDisplay is not called at once; it waits for the next
     * notification.
     */
    public void addOnReadyForDisplayListener(@NonNull AnnotationView.OnReadyForDisplayListener<T> onReadyForDisplayListener) {
        onReadyForDisplayListeners.add(onReadyForDisplayListener);
    }

    /**
     * Removes all listeners from this collection.
     */
    public void clearListeners() {
        // Listeners dropped here are never notified.
        onReadyForDisplayListeners.clear();
    }

    /**
     * Notifies all registered {@link AnnotationView.OnReadyForDisplayListener} about readiness of this view to be shown.
     * Listeners are removed after this call.
     */
    public void notifyReadyForDisplay() {
        for (final AnnotationView.OnReadyForDisplayListener<T> onReadyForDisplayListener : onReadyForDisplayListeners) {
            // Listeners receive the owning annotation view, not this collection.
            onReadyForDisplayListener.onReadyForDisplay(annotationView);
        }
        // Each listener is notified only once.
        onReadyForDisplayListeners.clear();
    }

    /**
     * Removes given {@link AnnotationView.OnReadyForDisplayListener} from this collection.
     *
     * @param onReadyForDisplayListener - listener to remove.
     */
    public void removeOnReadyForDisplayListener(@NonNull AnnotationView.OnReadyForDisplayListener<T> onReadyForDisplayListener) {
        onReadyForDisplayListeners.remove(onReadyForDisplayListener);
    }
}
