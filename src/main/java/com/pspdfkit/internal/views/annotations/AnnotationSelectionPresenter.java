package com.pspdfkit.internal.views.annotations;

import android.graphics.RectF;

import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as presenter for {@link AnnotationSelectionLayout} view. Handles model related stuff.
 */
public interface AnnotationSelectionPresenter {

    /**
     * Forces the presenter to update its state.
     */
    void refresh();

    /**
     * Gets the page rotation.
     *
     * @return Page rotation.
     */
    int getPageRotation();

    /**
     * Sets the page rotation.
     */
    void setPageRotation(final int pageRotation);

    /**
     * Gets whether the selected annotation is a freetext callout.
     */
    boolean isAnnotationCallout();

    /**
     * Indicates if a write mode is currently active in the underlying {@link AnnotationView}.
     */
    boolean isWritingModeActive();

    /**
     * Sets whether a write mode is active in the underlying {@link AnnotationView}.
     */
    void setIsWritingModeActive(boolean isWritingModeActive);

    /**
     * Indicates whether the bounding box of the underlying {@link AnnotationView} should be shown.
     */
    boolean getShowBoundingBox();

    /**
     * Sets whether the bounding box of the underlying {@link AnnotationView} should be shown.
     */
    void setShowBoundingBox(boolean showBoundingBox);

    /**
     * @return Whether we should maintain the aspect ratio of the annotation when resizing.
     */
    boolean getMaintainAspectRatio();

    /**
     * Applies pending unsaved changes.
     */
    void applyUnsavedChanges();

    /**
     * Applies the bounding box changes of the selection to the given annotation view, using the content scaler if one
     * is given.
     */
    boolean applyBoundingBoxChanges(@NotNull AnnotationView<?> view, @Nullable AnnotationContentScaler contentScaler);

    /**
     * Checks if the current annotation can use edit handles.
     *
     * @return True if the annotation can use edit handles, false otherwise.
     */
    boolean canUseEditHandles();

    /**
     * Checks if the current annotation can be resized.
     *
     * @return True if the annotation can be resized.
     */
    boolean canResizeSelection();

    /**
     * Checks if the current annotation can be dragged.
     *
     * @return True if the annotation can be dragged.
     */
    boolean canDragSelection();

    /**
     * Sets the handle that is currently touched.
     */
    void setTouchedHandle(@NotNull EditModeHandle drawable);

    /**
     * Marks the currently selected handle as not touched.
     *
     * @param shouldHandleMagnifier Whether to also hide the magnifier view if it's currently shown.
     */
    void hideTouchedHandle(boolean shouldHandleMagnifier);

    /**
     * Shows a scale handle in the annotation selection layout.
     *
     * @param handle The handle that should be shown.
     * @return True if the handle has been shown successfully, false otherwise.
     */
    boolean showScaleHandle(@NotNull AnnotationSelectionLayout.ScaleHandle handle);

    /**
     * Shows the edit handle in the annotation selection layout.
     *
     * @param showHandle The type of handle that should be shown.
     * @return True if the handle has been shown successfully, false otherwise.
     */
    boolean showEditHandle(int showHandle);

    /**
     * Sets whether resizing is enabled.
     *
     * @param resizeEnabled Whether resizing is enabled.
     */
    void setResizeEnabled(boolean resizeEnabled);

    /**
     * Refreshes the resize guide flags.
     */
    void refreshResizeGuidesFlags();

    /**
     * Called whenever the selection layout's position has been updated
     */
    void updateSelectionBoundingBox();

    /**
     * Refreshes whether the selection can be resized.
     */
    void refreshSelectionResizable();

    /**
     * The listener may be null, as the parameter allows. It receives the rectangle-selection
     * callbacks declared in MultiSelectionRectangleChangedListener below.
     */
    void setMultiSelectionRectangleChangedListener(@Nullable MultiSelectionRectangleChangedListener multiSelectionRectangleChangedListener);

    /**
     * @return true if the rectangle selection is active, false otherwise.
     */
    boolean isInRectangleSelectionMode();

    /**
     * Returns the complete dragged rectangle for movements of an annotations group.
     *
     * @return the rectangle that is supposed to be covered by annotations during multi-selection drag.
     */
    @Nullable
    RectF getDraggedRectangleForMultiSelection();

    /**
     * @return true if this annotation can have its properties edited.
     */
    boolean isEditingEnabled();

    /**
     * @return true if this annotation can be rotated.
     */
    boolean isRotationHandleVisible();

    /**
     * Callbacks come in order: started once with the theme that colours the rectangle, changed on
     * every update, then finished. The finished callback carries no rectangle, so a listener that
     * needs the final area must keep the last one passed to onMultiSelectionRectangleChanged.
     */
    interface MultiSelectionRectangleChangedListener {

        /**
         * Will be called when the rectangle selection starts drawing.
         *
         * @param theme The theme configuration that defines the colors of the selection rect.
         */
        void onMultiSelectionRectangleStarted(@NotNull AnnotationThemeConfiguration theme);

        /**
         * Called every time the rectangle on the screen has changed.
         */
        void onMultiSelectionRectangleChanged(@NotNull RectF rect);

        /**
         * Called when the rectangle selection finished drawing and may use the complete rectangle for selection.
         */
        void onMultiSelectionRectangleFinished();

    }

}
