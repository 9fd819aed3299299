package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewGroup;
import com.pspdfkit.internal.views.annotations.AnnotationViewsReadyDetector;
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * View that draws annotations over other views. Annotations that define rendering on their own
 * (circle, line, etc) use {@link PageView} rendering.
 */
public class AnnotationOverlayView extends PdfViewGroup implements Recyclable {

    @NonNull
    private final AnnotationRenderingCoordinator renderingCoordinator;
    @NonNull
    private final PageLayout pageLayout;

    @NonNull
    private final Matrix pdfToViewMatrix = new Matrix();

    /** List of annotations that should be removed as soon as we receive page rendered notification. */
    @NonNull
    private final List<Annotation> annotationsToRemoveOnRendering = new ArrayList<>();

    /** List of annotations that should be shown when the page is rendered. */
    @NonNull
    private final List<Annotation> annotationsToShowOnRendering = new ArrayList<>();

    public AnnotationOverlayView(@NonNull PageLayout pageLayout, @NonNull AnnotationRenderingCoordinator renderingCoordinator) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.renderingCoordinator = renderingCoordinator;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeAndRecycleAnnotationView(@NonNull AnnotationView annotationView) {
        // The view is detached before the coordinator gets it back for reuse.
        this.removeView(annotationView.asView());
        renderingCoordinator.recycleAnnotationView(annotationView);
    }

    private void selectAnnotation(@NonNull Annotation annotation) {
        // Widgets with a form element go to the form editor. A widget without one is selected like
        // any other annotation.
        if (!(annotation instanceof WidgetAnnotation)) {
            pageLayout.getPageEditor().setSelectedAnnotations(annotation);
        } else {
            WidgetAnnotation widgetAnnotation = (WidgetAnnotation) annotation;
            FormElement formElement = widgetAnnotation.getFormElement();

            if (formElement == null) {
                pageLayout.getPageEditor().setSelectedAnnotations(annotation);
            } else {
                pageLayout.getFormEditor().onTapOnFormElement(formElement);
            }
        }
    }

    public void addAnnotations(@NonNull final List<? extends Annotation> annotations, final boolean renderingNow) {
        if (annotations.isEmpty()) {
            return;
        }

        // Must run before refreshAnnotation: an annotation still queued for removal would
        // otherwise count as hidden, and no view would be created for it.
        annotationsToRemoveOnRendering.removeAll(annotations);
        // Add text / videos to view hierarchy.
        for (Annotation annotation : annotations) {
            refreshAnnotation(annotation, renderingNow);
        }
    }

    @Override
    public void addView(View child) {
        // Make sure that rendered markup annotations are the first view in our hierarchy, so they
        // won't receive touch events.
        if (child instanceof RenderedMarkupAnnotationView) {
            super.addView(child, 0);
        } else {
            super.addView(child);
        }
    }

    /**
     * When we want to ask annotation rendering coordinator to remove annotation, this method should
     * be called so that annotation is not re-added into the view hierarchy upon zooming / moving
     * layouts.
     *
     * @param annotation Annotation to disable.
     */
    public void disableRenderingForAnnotation(@NonNull Annotation annotation) {
        // Only queues the annotation. Its view stays until onPageRendered, and refreshAnnotation
        // will not create a new one in the meantime.
        annotationsToRemoveOnRendering.add(annotation);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = super.dispatchKeyEvent(event);

        // Implement a way to trigger form fields/annotations using keyboard "ENTER" key.
        if (!handled && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && hasFocus()) {
            View child = getFocusedChild();

            if (child instanceof AnnotationView) {
                AnnotationView view = (AnnotationView) child;
                // The ENTER event is consumed on both down and up, but selection happens only on
                // ACTION_UP, so one press selects once.
                if (event.getAction() == KeyEvent.ACTION_UP && view.getAnnotation() != null) {
                    selectAnnotation(view.getAnnotation());
                }
                return true;
            }
        }
        return handled;
    }


    /**
     * When an previously disabled annotation should be re-enabled (and thus re-rendered throughout
     * the registered renderers) this method should be called to trigger this action.
     *
     * @param annotation Annotation to enable.
     */
    public void enableRenderingForAnnotation(@NonNull Annotation annotation) {
        // Dequeue first, for the same reason: while queued, refreshAnnotation would not create a
        // view for this annotation.
        annotationsToRemoveOnRendering.remove(annotation);
        refreshAnnotation(annotation, false);
    }

    @Nullable
    public AnnotationView extractAnnotationFromOverlay(@NonNull Annotation annotation) {
        final AnnotationView annotationView = findAnnotationView(annotation);
        if (annotationView != null) {
            // Removed from whichever parent holds it, but not recycled. The caller owns the view
            // until it is passed back to returnAnnotationViewToOverlay.
            ViewGroup annotationViewParent = (ViewGroup) annotationView.asView().getParent();
            if (annotationViewParent != null) {
                annotationViewParent.removeView(annotationView.asView());
            }
        }
        return annotationView;
    }

    @Nullable
    public AnnotationView findAnnotationView(@Nullable Annotation annotation) {
        if (annotation == null) {
            return null;
        }

        // Find the child view displaying the annotation.
        int children = this.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = this.getChildAt(i);
            AnnotationView view = null;

            // Linked annotations have a parent view.
            if (child instanceof AnnotationViewGroup) {
                final AnnotationViewGroup annotationViewGroup = (AnnotationViewGroup) child;
                for (Annotation trackedAnnotation : annotationViewGroup.getAnnotations()) {
                    // Matches by identity, not equals(). removeAll and contains on the pending
                    // lists use equals().
                    if (annotation == trackedAnnotation) {
                        return (AnnotationView) annotationViewGroup;
                    }
                }
            } else if (child instanceof AnnotationView) {
                view = (AnnotationView) child;
                if (annotation == view.getAnnotation()) {
                    return view;
                }
            }
        }
        return null;
    }

    @Override
    public View focusSearch(@NonNull View focused, int direction) {
        List<View> focusables = this.getFocusables(View.FOCUS_FORWARD);
        int index = focusables.indexOf(focused);
        // Focus at the first focusable going backward, or at the last going forward, is handed to
        // the parent so it can leave this overlay. With a single focusable, both directions go up.
        // An unlisted view gives -1 and is sent to FocusFinder.
        if (index == 0 && direction == View.FOCUS_BACKWARD || index == focusables.size() - 1 && direction == View.FOCUS_FORWARD) {
            return super.focusSearch(focused, direction);
        }
        View focusSearchResult = FocusFinder.getInstance().findNextFocus(this, focused, direction);
        return focusSearchResult != null ? focusSearchResult : super.focusSearch(focused, direction);
    }

    @NonNull
    public List<Annotation> getAnnotations() {
        final List<Annotation> annotations = new ArrayList<>(getChildCount());
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof AnnotationViewGroup) {
                // A linked group adds every annotation it tracks.
                annotations.addAll(((AnnotationViewGroup) child).getAnnotations());
            } else if (child instanceof AnnotationView) {
                annotations.add(((AnnotationView) child).getAnnotation());
            }
        }
        return annotations;
    }

    @Override
    public RectF getPdfRect() {
        return pageLayout.getPdfRect();
    }

    @NonNull
    @Override
    public Matrix getPdfToViewTransformation(@Nullable Matrix reuse) {
        return pageLayout.getPdfToViewTransformation(reuse);
    }

    @Override
    public float getZoomScale() {
        return pageLayout.getZoomScale();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are repositioned with the current PDF-to-view transform after every layout.
        updateView();
    }

    public void onPageRendered() {
        // Remove views which are disabled for rendering on next redraw.
        removeAnnotations(annotationsToRemoveOnRendering, true);
        annotationsToRemoveOnRendering.clear();

        // When we add annotation to view hierarchy we also hide the annotation, so that we don't
        // have any "blinking" annotations because we have to show it before page is rendered.
        //
        // Showing it here is unnoticeable by the user.
        for (Annotation annotation : annotationsToShowOnRendering) {
            final AnnotationView annotationView = findAnnotationView(annotation);
            if (annotationView != null) {
                annotationView.asView().setVisibility(View.VISIBLE);
            }
        }
        annotationsToShowOnRendering.clear();
    }

    /**
     * Returns a Completable which completes as soon as all child views are display ready.
     */
    @NonNull
    public Completable onceChildViewsReadyForDisplay() {
        // With no children there is nothing to wait for, so the detector is skipped.
        if (getChildCount() == 0) {
            return RxJavaPlugins.onAssembly(CompletableEmpty.INSTANCE);
        }
        return Completable.create(emitter -> {
            AnnotationViewsReadyDetector detector = new AnnotationViewsReadyDetector();
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                // Only direct AnnotationView children are tracked.
                if (child instanceof AnnotationView) {
                    detector.add((AnnotationView) child);
                }
            }
            detector.onceAllViewsReady(emitter::onComplete);
        });
    }

    @Override
    public void recycle() {
        while (getChildCount() > 0) {
            View firstChild = getChildAt(0);
            if (firstChild instanceof AnnotationView) {
                removeAndRecycleAnnotationView((AnnotationView) firstChild);
            }
        }
        // Pending lists are cleared so no queued state carries over when this view is reused.
        annotationsToRemoveOnRendering.clear();
        annotationsToShowOnRendering.clear();
    }

    /**
     * Refresh the annotation view belonging to an annotation. If the annotation view is not yet
     * referenced it will be created.
     *
     * @param annotation   Annotation that should be refreshed.
     * @param renderingNow Whether the annotation should be rendered in this moment (page was already
     *                     rendered) or not.
     * @return True if the annotation view needs to wait until the page is visible and ready.
     */
    public boolean refreshAnnotation(@NonNull Annotation annotation, boolean renderingNow) {
        // Check if the annotation is rendered by this overlay view. Because this overlay is responsible for creating
        // the view if it is not rendered using a {@link PageView} we have to check if it is rendered by this overlay
        // view as well.
        final boolean isRenderedByThisOverlayView = renderingCoordinator.isRendered(annotation);
        // An annotation queued for removal still gets its existing view refreshed, but no new view
        // is created for it, so it cannot reappear before the page render removes it.
        final boolean shouldHideAnnotation = annotationsToRemoveOnRendering.contains(annotation);
        if (annotation.isAttached() && (isRenderedByThisOverlayView || shouldHideAnnotation)) {
            AnnotationView annotationView = renderingCoordinator.findAnnotationView(annotation);
            // A view held by another parent, such as one taken out through
            // extractAnnotationFromOverlay, is left alone, and false is returned.
            if (annotationView != null && annotationView.asView().getParent() != this) {
                // Let's be sure that the parent of the annotationView is this overlay view.
                return false;
            }
            if (annotationView == null) {
                if (shouldHideAnnotation) {
                    return false;
                }

                // Create annotation view for this annotation.
                annotationView = renderingCoordinator.createAnnotationView(annotation);

                // This is probably a rendered markup (handled by PageView) rendered annotation, bail out.
                if (annotationView == null) {
                    // No view was created, so the page draws the annotation itself. True means it
                    // appears only with the page render.
                    return true;
                }

                this.addView(annotationView.asView());
                // The page layout has to lay out again so the new child gets measured and placed
                // before it is shown.
                pageLayout.requestLayout();

                if (!renderingNow) {
                    // Hide the annotation view until the page is rendered (cross-fade effect).
                    annotationView.asView().setVisibility(View.INVISIBLE);
                    // Made visible again in onPageRendered. Returning true tells the caller the
                    // view waits for the render.
                    annotationsToShowOnRendering.add(annotation);
                    return true;
                } else {
                    // Make the annotation view visible asap.
                    annotationView.asView().setVisibility(View.VISIBLE);
                }
            } else {
                // Refresh annotation view bounding box.
                annotationView.refreshBoundingBox();

                // Refresh annotation view.
                annotationView.refresh();
            }
        } else {
            // Remove the annotation view if the annotation has been deleted or if it is not rendered anymore by this
            // view.
            removeAnnotations(Collections.singletonList(annotation), renderingNow);
            // Removal was only queued, so the caller has to wait for the page render.
            if (!renderingNow) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes annotations views.
     *
     * @param annotationsToRemove List of annotations that should be removed.
     * @param renderingNow        If we should immediately remove the views or wait until page was fully
     *                            rendered.
     */
    public void removeAnnotations(@NonNull List<? extends Annotation> annotationsToRemove, boolean renderingNow) {
        if (renderingNow) {
            // Remove annotation views. (No annotation views are recreated at this point.)
            for (Annotation annotation : new ArrayList<>(annotationsToRemove)) {
                AnnotationView targetView = findAnnotationView(annotation);
                if (targetView != null) {
                    removeAndRecycleAnnotationView(targetView);
                }
            }
        } else {
            // Applied later by onPageRendered. The views stay in the hierarchy until then.
            annotationsToRemoveOnRendering.addAll(annotationsToRemove);
        }
    }

    /**
     * Can be used to move a previously extracted {@link AnnotationView} to the overlay view.
     *
     * @param annotationView Annotation View to move to the overlay view.
     * @return true and add the view if the overlay view does not reference the annotationView
     */
    public boolean returnAnnotationViewToOverlay(@NonNull AnnotationView annotationView) {
        // Only adds the view when no child shows its annotation yet, so the same annotation never
        // gets two views.
        if (findAnnotationView(annotationView.getAnnotation()) == null) {
            this.addView(annotationView.asView());
            return true;
        }
        return false;
    }

    public void setAnnotations(@NonNull List<Annotation> annotationsToShow, boolean renderingNow) {
        // Annotations that should be removed.
        List<Annotation> annotationsToRemove = getAnnotations();
        // Example: children show A and B, and the new list is B and C. A is queued for removal and
        // C gets a view. A's view stays until the next onPageRendered.
        annotationsToRemove.removeAll(annotationsToShow);

        // Always deferred, whatever renderingNow is, so removed views stay until the page render
        // instead of vanishing early.
        removeAnnotations(annotationsToRemove, false);
        addAnnotations(annotationsToShow, renderingNow);
    }

    public void updateView() {
        // Reuses one matrix instead of allocating a new one on every layout pass.
        final Matrix matrix = getPdfToViewTransformation(pdfToViewMatrix);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView instanceof AnnotationView) {
                ((AnnotationView) childView).onPageViewUpdated(matrix, getZoomScale());
            }
        }
    }

}
