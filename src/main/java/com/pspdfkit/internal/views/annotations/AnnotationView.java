package com.pspdfkit.internal.views.annotations;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.PageRect;

/**
 * An overlay view that displays an {@link Annotation} and allows editing it directly.
 */
public interface AnnotationView<T extends Annotation> {

    /**
     * Returns the {@link View} that hosts the annotation.
     *
     * @return The {@link View} that hosts the annotation.
     */
    @NonNull
    View asView();

    /**
     * Returns the annotation associated with this view.
     */
    @Nullable
    T getAnnotation();

    /**
     * Sets the annotation associated with this view.
     */
    void setAnnotation(@NonNull T annotation);

    /**
     * Returns the rectangular region of PDF page associated with this annotation view.
     */
    @NonNull
    PageRect getPageRect();

    /**
     * Returns the content scaler associated with this annotation view. If no content scaling is supported this method
     * returns null.
     */
    @Nullable
    AnnotationContentScaler getContentScaler();

    /**
     * Refreshes the annotation - e.g., if annotation properties or style has been changed
     * programmatically.
     */
    void refresh();

    /**
     * Gets called when page transformations are updated within the overlay layout.
     *
     * @param matrix Magnification and offset matrix.
     * @param scale Separated parameter of the above matrix scale.
     */
    void onPageViewUpdated(@NonNull Matrix matrix, float scale);

    /**
     * Refreshes the annotation bounding box.
     */
    void refreshBoundingBox();

    /**
     * Callback when an annotation view enters in selection mode.
     */
    void onEnterSelectionMode();

    /**
     * Returns true when you've successfully exited selection mode, or false if this class prevented exiting selection mode
     */
    boolean onExitSelectionMode();

    /**
     * Callback when an annotation view enters writing mode.
     */
    boolean onEnterWritingMode();

    /**
     * Callback when an annotation view exits writing mode.
     */
    void onExitWritingMode();

    /**
     * The interface puts no rule on how variableReturn affects the result; each implementation
     * decides how the argument is used.
     */
    boolean hasSoftKeyboard(boolean variableReturn);

    /**
     * Gets called when the bounding box changes while resizing an annotation.
     */
    boolean onSelectionChanged(@NonNull RectF boundingBox);

    /**
     * Returns an approximation of the memory usage of this annotation view in bytes.
     */
    @IntRange(from = 0)
    int getApproximateMemoryUsage();

    /**
     * Returns whether the annotation can currently be edited.
     */
    boolean isEditable();

    /**
     * Listener that will get called whenever the annotation view is ready for display.
     */
    interface OnReadyForDisplayListener<T extends Annotation> {
        /**
         * The ready view is passed back, so one listener can serve many views and tell them apart.
         * AnnotationViewsReadyDetector relies on this to remove exactly that view from its pending
         * set.
         */
        void onReadyForDisplay(@NonNull AnnotationView<T> view);
    }

    /**
     * Adds a listener that will get called if the annotation view is ready for display.
     */
    void addOnReadyForDisplayListener(@NonNull OnReadyForDisplayListener<T> listener);

}
