package com.pspdfkit.internal.views.page;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView;
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.utils.PdfLog;


import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Decides per page whether each annotation is drawn into the page bitmap or shown as a view in the
 * annotation overlay, and keeps both in sync.
 */
public class AnnotationRenderingCoordinator implements Recyclable {

    /**
     * USER holds annotations set through setOverlaidAnnotations; INTERNAL holds those added
     * through addAnnotationToOverlay.
     */
    public enum OverlayType {
        USER,
        INTERNAL
    }

    private final String LOG_TAG = "PSPDF.AnnotRenderCoord";

    /**
     * Debounce window for refreshing updated overlay annotations.
     */
    private static final int ANNOTATION_REFRESH_DELAY_MS = 100;

    @NonNull
    final AnnotationOverlayView annotationOverlayView;
    @NonNull
    private final PageLayout pageLayout;
    @NonNull
    private final AnnotationViewsFactory annotationViewsFactory;
    @NonNull
    private final List<Annotation> annotationsExcludedFromRendering = new ArrayList<>();
    @NonNull
    private final List<AnnotationView> extractedAnnotationViews = new ArrayList<>();

    @NonNull
    private final EnumSet<AnnotationType> overlayAnnotationTypes = EnumSet.noneOf(AnnotationType.class);

    @NonNull
    private final Map<OverlayType, List<Annotation>> overlayAnnotationsRepository = new HashMap<>();
    /**
     * Order matters: recycleAnnotationView offers freed views to these annotations front to back.
     */
    @NonNull
    private final List<Annotation> annotationsExcludedFromOverlay = new ArrayList<>();

    @NonNull
    private final CompositeDisposable coordinatorDisposables = new CompositeDisposable();
    /**
     * Set when page-state exclusion changes and cleared once a canvas refresh finishes.
     */
    private boolean annotationsExcludedFromRenderingDirty;
    /**
     * False until the page bitmap first loads; decides whether refreshes invalidate the page
     * canvas or the overlay cache.
     */
    private boolean initialPageRendered = false;
    private OnPageUpdatedDispatcher pageUpdatedDispatcher;
    @Nullable
    private Disposable refreshPageRenderingDisposable;
    @Nullable
    private Disposable dirtyAnnotationsRefreshDisposable;
    @Nullable
    private PageLayout.State state;
    @NonNull
    private final EnumSet<AnnotationType> excludedAnnotationTypes;
    @NonNull
    private final List<Annotation> dirtyAnnotationsToRefresh = new ArrayList<>();
    private List<? extends Annotation> annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();

    /**
     * Interface to handle page rendered actions.
     */
    public interface OnPageRenderedListener {
        void onPageRendered();
    }

    public AnnotationRenderingCoordinator(@NonNull final PageLayout pageLayout,
                                          @NonNull final PdfConfiguration configuration,
                                          @NonNull final AnnotationViewsFactory annotationViewsFactory) {
        this.pageLayout = pageLayout;
        excludedAnnotationTypes = ConfigurationUtils.getExcludedAnnotationTypes(configuration);

        this.annotationViewsFactory = annotationViewsFactory;

        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);

        annotationOverlayView = new AnnotationOverlayView(pageLayout, this);
    }

    /**
     * Registers the given annotations for the overlay list and starts displaying them in the overlay,
     * if allowed. If the annotations were changed and there is a flag for it, the page content will
     * be refreshed.
     */
    private void addAnnotationsToOverlay(@NonNull final OverlayType overlayType, @NonNull final List<? extends Annotation> annotations,
                                         final boolean suppressAnimations, final boolean refreshPageContent,
                                         @Nullable final AnnotationRenderingCoordinator.OnPageRenderedListener listener) {
        List<Annotation> repositoryOfOverlays = getOverlayAnnotations(overlayType);
        // When the stored list itself is passed, every element is already contained and nothing
        // would change.
        if (repositoryOfOverlays == annotations) {
            return;
        }

        final List<Annotation> addedAnnotationsToDisable = new ArrayList<>();
        for (final Annotation annotation : annotations) {
            if (!repositoryOfOverlays.contains(annotation)) {
                // This check must run before the annotation is added to the repository, because
                // afterwards isAnnotationOverlayEnabled returns true through repository
                // membership. Annotations already overlaid by type or another repository are not
                // added to the overlay view again.
                if (!isAnnotationOverlayEnabled(annotation)) {
                    addedAnnotationsToDisable.add(annotation);
                }
                repositoryOfOverlays.add(annotation);
            }
        }
        if (!addedAnnotationsToDisable.isEmpty()) {
            for (final Annotation annotation : addedAnnotationsToDisable) {
                getState().disableRenderingForAnnotation(annotation);
            }
            annotationOverlayView.addAnnotations(addedAnnotationsToDisable, suppressAnimations);
            if (refreshPageContent) {
                refreshPageRendering(initialPageRendered, false, true, listener);
            }
        }
    }

    /**
     * Unregisters the given annotations from the overlay list and renders them on the page again,
     * if their overlay is no longer enabled. If there's a flag for it, the page content will be refreshed.
     */
    private void removeAnnotationsFromOverlay(@NonNull final OverlayType overlayType, @NonNull final List<? extends Annotation> annotations,
                                              final boolean refreshPageContent,
                                              @Nullable final AnnotationRenderingCoordinator.OnPageRenderedListener listener) {
        List<Annotation> repositoryOfOverlays = getOverlayAnnotations(overlayType);
        final List<Annotation> removedAnnotationsToEnable = new ArrayList<>();
        // In both branches the annotation leaves the repository before isAnnotationOverlayEnabled
        // is checked, so repository membership no longer counts. Only annotations left with no
        // other overlay reason return to page rendering.
        if (repositoryOfOverlays == annotations) {
            // The whole repository is removed.
            final List<Annotation> removedAnnotations = new ArrayList<>(repositoryOfOverlays);
            repositoryOfOverlays.clear();
            for (final Annotation annotation : removedAnnotations) {
                if (!isAnnotationOverlayEnabled(annotation)) {
                    removedAnnotationsToEnable.add(annotation);
                }
            }
        } else {
            for (final Annotation annotation : annotations) {
                if (repositoryOfOverlays.contains(annotation)) {
                    repositoryOfOverlays.remove(annotation);
                    if (!isAnnotationOverlayEnabled(annotation)) {
                        removedAnnotationsToEnable.add(annotation);
                    }
                }
            }
        }
        if (!removedAnnotationsToEnable.isEmpty()) {
            for (final Annotation annotation : removedAnnotationsToEnable) {
                getState().enableRenderingForAnnotation(annotation);
            }
            annotationOverlayView.removeAnnotations(removedAnnotationsToEnable, false);
            if (refreshPageContent) {
                refreshPageRendering(true, false, true, listener);
            }
        }
    }

    /**
     * Keeps the rule that an annotation is drawn on the page only when it is neither excluded from
     * rendering nor overlaid. Returns true only when the page state changed.
     */
    private boolean refreshPageRenderingStateForAnnotation(@NonNull Annotation annotation) {
        PageLayout.State state = getState();

        if (!(isExcludedFromRendering(annotation) || isAnnotationOverlayEnabled(annotation))) {
            if (state.isAnnotationExcludedFromRendering(annotation)) {
                state.enableRenderingForAnnotation(annotation);
                return true;
            }
            return false;
        }
        if (!state.isAnnotationExcludedFromRendering(annotation)) {
            state.disableRenderingForAnnotation(annotation);
            return true;
        }
        return false;
    }

    /**
     * The local set shadows the field and holds the types that have at least one annotation
     * excluded from the overlay. Such a type stays enabled on the page, so that annotation can be
     * drawn there while its overlaid siblings are hidden per annotation.
     */
    private void refreshPageRenderingStateForAnnotationTypes() {
        EnumSet<AnnotationType> excludedAnnotationTypes = EnumSet.noneOf(AnnotationType.class);
        for (Annotation annotation : this.annotationsExcludedFromOverlay) {
            excludedAnnotationTypes.add(annotation.getType());
        }

        PageLayout.State state = getState();
        for (AnnotationType type : EnumSet.allOf(AnnotationType.class)) {
            if (this.excludedAnnotationTypes.contains(type) || (isAnnotationOverlayEnabled(type) && !excludedAnnotationTypes.contains(type))) {
                state.disableRenderingForAnnotationType(type);
            } else {
                state.enableRenderingForAnnotationType(type);
            }
        }
    }


    /**
     * Stops displaying the annotation in the global overlay. If there's a flag for it, the page content
     * will be refreshed.
     */
    private void disableOverlayForAnnotation(@NonNull Annotation annotation) {
        // Acts only on overlaid annotations. Entering the exclusion list makes
        // isAnnotationOverlayEnabled return false from then on.
        if (!isAnnotationOverlayEnabled(annotation)) {
            return;
        }
        if (!annotationsExcludedFromOverlay.contains(annotation)) {
            annotationsExcludedFromOverlay.add(annotation);
        }
        // For overlay types the whole overlay is rebuilt. Setting initialPageRendered makes that
        // rebuild invalidate the page canvas, so the annotation is drawn into the page bitmap.
        if (overlayAnnotationTypes.contains(annotation.getType())) {
            // Annotation is part of an annotation overlay type. We have to refresh the complete overlay,
            // and render a bitmap before the annotation can be rendered.
            initialPageRendered = true;
            refreshAnnotationOverlay();
        } else {
            annotationOverlayView.removeAnnotations(Collections.singletonList(annotation), false);
            if (refreshPageRenderingStateForAnnotation(annotation)) {
                refreshPageRendering(true, false, true, null);
            }
        }
    }

    /**
     * Starts displaying a previously excluded annotation in the overlay again.
     */
    private void enableOverlayForAnnotation(@NonNull Annotation annotation) {
        // Acts only when the annotation is currently not overlaid and is listed as excluded;
        // removing it from the list restores its overlay.
        if (!isAnnotationOverlayEnabled(annotation) && annotationsExcludedFromOverlay.contains(annotation)) {
            annotationsExcludedFromOverlay.remove(annotation);
            annotationOverlayView.addAnnotations(Collections.singletonList(annotation), false);
            if (refreshPageRenderingStateForAnnotation(annotation)) {
                refreshPageRendering(true, false, true, null);
            }
        }
    }

    /**
     * Fix the order of the overlay views to match the order of the annotations.
     */
    @NonNull
    private Consumer<? super List<Annotation>> refreshAnnotationOrder() {
        // Views are brought to front in list order, so the last annotation ends up on top.
        // RenderedMarkupAnnotationView instances keep their position.
        return (annotations) -> {
            for (final Annotation annotation : annotations) {
                if (isAnnotationOverlayEnabled(annotation)) {
                    AnnotationView annotationView = annotationOverlayView.findAnnotationView(annotation);
                    if (annotationView != null && !(annotationView instanceof RenderedMarkupAnnotationView)) {
                        annotationView.asView().bringToFront();
                    }
                }
            }
        };
    }

    private void refreshAnnotationOverlay() {
        if (refreshPageRenderingDisposable != null) {
            // CompositeDisposable.remove also disposes the previous load, so only the most recent
            // annotation list reaches the consumer.
            coordinatorDisposables.remove(refreshPageRenderingDisposable);
        }
        // Type-level page states are set first; the consumer then adjusts individual annotations
        // on top of them.
        refreshPageRenderingStateForAnnotationTypes();
        // Render the whole annotation overlay with the new annotation list
        // and refresh the page annotation rendering.
        refreshPageRenderingDisposable = loadAnnotations()
                .doOnNext(getAnnotationOverlayViewRefreshConsumer())
                .subscribe();
        coordinatorDisposables.add(refreshPageRenderingDisposable);
    }

    /**
     * Re-renders the annotations on the specific page and invalidate the Bitmap caches if needed.
     */
    private void refreshPageRendering(final boolean invalidatePageCanvas, final boolean annotationsVisibleInBitmap,
                                      final boolean suppressAnimations, @Nullable final OnPageRenderedListener onPageRenderedListener) {
        // We do everything just when there's no other process working with the annotations or annotation views.
        Completable pageRenderingCompleteable = annotationOverlayView.onceChildViewsReadyForDisplay()
                .subscribeOn(AndroidSchedulers.mainThread());

        // The bitmap cache is invalidated when either flag is set, but the page-updated
        // notification is sent only when annotationsVisibleInBitmap is set.
        if (invalidatePageCanvas || annotationsVisibleInBitmap) {
            // We should invalidate the whole canvas, this will force a re-render of the whole document
            // view on the next draw event.
            pageRenderingCompleteable = pageRenderingCompleteable
                    .subscribeOn(AndroidSchedulers.mainThread()) // Refresh rendering should be executed on the UI thread
                    .andThen(invalidateBitmapCache())
                    .andThen(Completable.fromAction(() -> {
                        if (annotationsVisibleInBitmap) {
                            pageUpdatedDispatcher.notifyPageUpdated(getState().getPageIndex());
                        }
                    }));
        }
        // A page that is visible is re-rendered. A hidden page is re-rendered only when animations
        // are suppressed; otherwise the step completes at once.
        if (invalidatePageCanvas) {
            pageRenderingCompleteable = pageRenderingCompleteable
                    .andThen(Completable.create(emitter -> {
                        try {
                            if (pageLayout.isPageVisibleToUser()) {
                                pageLayout.refreshRendering((view, renderType) -> emitter.onComplete());
                            } else if (suppressAnimations) {
                                pageLayout.refreshRendering(true, (view, renderType) -> emitter.onComplete());
                            } else {
                                emitter.onComplete();
                            }
                        } catch (IllegalStateException ex) {
                            // setPageIndex was called while this was being executed. This will cause the State
                            // that is being passed to fail - at this point, we can just not refresh the page.
                            PdfLog.w(LOG_TAG, "Attempted to refresh page render after rebinding...");
                            emitter.onComplete();
                        }
                    }))
                    .doFinally(() -> this.annotationsExcludedFromRenderingDirty = false);
        }

        coordinatorDisposables.add(pageRenderingCompleteable
                .subscribe(() -> {
                    annotationOverlayView.onPageRendered();
                    if (onPageRenderedListener != null) {
                        onPageRenderedListener.onPageRendered();
                    }
                }, error -> PdfLog.e(LOG_TAG, "Error refreshing page rendering", error)));
    }

    @NonNull
    private Completable invalidateBitmapCache() {
        return Modules.getBitmapCache().invalidateForPage(getState().getDocument(), getState().getPageIndex())
                .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<List<Annotation>> loadAnnotations() {
        return getState().getDocument().getAnnotationProvider().getAnnotationsAsync(getState().getPageIndex())
                // Fall back to no annotations if loading fails.
                .onErrorReturnItem(Collections.emptyList())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Consumer<? super List<Annotation>> getAnnotationOverlayViewRefreshConsumer() {
        // Per-annotation page states are synced before the overlay comparison, so each annotation
        // ends up on the page or in the overlay but not both. A change is detected when an overlay
        // annotation is missing from the view or the counts differ; for example, a view holding A
        // and B with only A now overlay-enabled gives 1 against 2 and triggers a refresh.
        return annotations -> {
            for (final Annotation annotation : annotations) {
                refreshPageRenderingStateForAnnotation(annotation);
            }
            // Render the whole annotation overlay with the new annotation list
            // and refresh the page annotation rendering.
            List<Annotation> overlaidAnnotations = annotationOverlayView.getAnnotations();
            List<Annotation> newlyAddedAnnotations = new ArrayList<>();
            boolean newAnnotationsAdded = false;
            for (final Annotation annotation : annotations) {
                if (isAnnotationOverlayEnabled(annotation)) {
                    newlyAddedAnnotations.add(annotation);
                    newAnnotationsAdded |= !overlaidAnnotations.contains(annotation);
                }
            }

            if (newAnnotationsAdded || newlyAddedAnnotations.size() != overlaidAnnotations.size()) {
                // We only need to update the annotation overlay view and refresh the page,
                // if we changed annotations.
                final boolean invalidateCache = !initialPageRendered;
                annotationOverlayView.setAnnotations(newlyAddedAnnotations, invalidateCache);
                // onAnnotationOverlayReady is reached in both branches: here after the render,
                // below at once.
                refreshPageRendering(initialPageRendered, false, true, pageLayout::onAnnotationOverlayReady);
            } else {
                // No need to do anything, we are done.
                pageLayout.onAnnotationOverlayReady();
            }
        };
    }

    /**
     * Returns a list of annotations in the overlay hierarchy with the given type, or creates such a list.
     */
    @NonNull
    private List<Annotation> getOverlayAnnotations(@NonNull OverlayType overlayType) {
        // Created lazily and stored, so callers change the repository by changing the returned
        // list.
        List<Annotation> overlayAnnotations = overlayAnnotationsRepository.get(overlayType);
        if (overlayAnnotations == null) {
            overlayAnnotations = new ArrayList<>();
            overlayAnnotationsRepository.put(overlayType, overlayAnnotations);
        }
        return overlayAnnotations;
    }

    private void refreshPageLayoutRenderingForAnnotations(@NonNull List<? extends Annotation> annotations,
                                                          @Nullable final OnPageRenderedListener onPageRenderedListener) {
        // Page-layout refreshes skip bitmap invalidation and the temporary overlay, and suppress
        // animations.
        refreshRenderingForAnnotations(annotations, false, false, true, onPageRenderedListener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addAnnotationToOverlay(@NonNull Annotation annotation, boolean shouldRefreshPageRendering,
                                       @Nullable final OnPageRenderedListener listener) {
        // Animations are suppressed exactly when no page refresh is requested.
        addAnnotationsToOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), !shouldRefreshPageRendering,
                shouldRefreshPageRendering, listener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void removeAnnotationFromOverlay(@NonNull Annotation annotation, @Nullable final OnPageRenderedListener listener) {
        removeAnnotationsFromOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), true, listener);
    }

    /**
     * Extracts an {@link AnnotationView} from the document view's overlay. This removes the
     * annotation from the overlay and is mainly used for selection and editing of annotations.
     *
     * @param annotation Annotation which is currently in the overlay and should be extracted.
     * @return An AnnotationView that is usable for editing.
     */
    @NonNull
    public AnnotationView extractAnnotationIntoView(@NonNull Annotation annotation) {
        AnnotationView annotationView = annotationOverlayView.extractAnnotationFromOverlay(annotation);
        // A view that cannot be edited is recycled and replaced by a new platform-rendered view.
        if (annotationView == null || !annotationView.isEditable()) {
            if (annotationView != null) {
                // The currently used AnnotationView is not usable for editing
                recycleAnnotationView(annotationView);
            }
            annotationView = annotationViewsFactory.createAnnotationView(annotation,
                    AnnotationOverlayRenderStrategy.Strategy.PLATFORM_RENDERING);
        }
        if (!extractedAnnotationViews.contains(annotationView)) {
            extractedAnnotationViews.add(annotationView);
        }
        if (annotationsExcludedFromOverlay.contains(annotation)) {
            // We change the order of the extracted annotations so that we can display
            // waiting views in the correct order.
            annotationsExcludedFromOverlay.remove(annotation);
            // Moving it to the front makes recycleAnnotationView offer it a view before other
            // waiting annotations.
            annotationsExcludedFromOverlay.add(0, annotation);
        }
        return annotationView;
    }

    /**
     * Returns the given annotation views to the page. Note that the views may not be reused
     * afterwards.
     *
     * @param annotationViews    The annotation views to return to the page.
     * @param forceRecreateViews Whether to recycle the views instead of returning them to the overlay.
     */
    public void returnAnnotationViewsToPage(@NonNull List<AnnotationView> annotationViews, boolean forceRecreateViews) {
        boolean addedViewsToOverlay = false;
        for (AnnotationView view : annotationViews) {
            // Detached from its current parent first, so it can be re-added to the overlay or
            // recycled.
            ViewGroup viewParent = (ViewGroup) view.asView().getParent();
            if (viewParent != null) {
                viewParent.removeView(view.asView());
            }
            extractedAnnotationViews.remove(view);

            final boolean finalAddedViewToOverlay;
            Annotation annotation = view.getAnnotation();
            // A view goes back to the overlay only when its annotation is attached, rendered,
            // overlay-enabled and recreation was not forced; otherwise it is recycled below.
            if (annotation != null && annotation.isAttached() && isRendered(annotation) && isAnnotationOverlayEnabled(annotation) && !forceRecreateViews) {
                finalAddedViewToOverlay = annotationOverlayView.returnAnnotationViewToOverlay(view);
                // The old view was still returned to the overlay and counts as added. It is
                // recycled only after the replacement's child views are ready, so the overlay is
                // never left without a view for the annotation.
                if (!annotationViewsFactory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(view)) {
                    // Replace the view with a compatible one and recycle the old view once the new one is ready.
                    final AnnotationView annotationViewForOverlay = annotationViewsFactory.createAnnotationView(annotation);
                    annotationOverlayView.addView(annotationViewForOverlay.asView());
                    coordinatorDisposables.add(annotationOverlayView.onceChildViewsReadyForDisplay()
                            .subscribe(() -> recycleAnnotationView(view)));
                }
            } else {
                finalAddedViewToOverlay = false;
            }

            if (!finalAddedViewToOverlay) {
                recycleAnnotationView(view);
            }
            addedViewsToOverlay |= finalAddedViewToOverlay;
        }

        // Z-order is restored only if at least one view went back into the overlay.
        if (addedViewsToOverlay) {
            coordinatorDisposables.add(loadAnnotations()
                    .doOnNext(refreshAnnotationOrder())
                    .subscribe());
        }
    }

    @Nullable
    public AnnotationView createAnnotationView(@NonNull Annotation annotation) {
        if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
            return annotationViewsFactory.createAnnotationView(annotation);
        } else {
            // When the factory cannot create a view, the annotation leaves the overlay and falls
            // back to page rendering, and null is returned.
            disableOverlayForAnnotation(annotation);
            return null;
        }
    }

    @Nullable
    public AnnotationView findAnnotationView(@NonNull Annotation annotation) {
        AnnotationView annotationView = annotationOverlayView.findAnnotationView(annotation);

        if (annotationView == null) {
            // Check if the annotation view is extracted.
            for (AnnotationView extractedAnnotationView : extractedAnnotationViews) {
                // Matches by identity, not equals.
                if (annotation == extractedAnnotationView.getAnnotation()) {
                    annotationView = extractedAnnotationView;
                    break;
                }
            }
        }
        return annotationView;
    }

    public void recycleAnnotationView(@NonNull AnnotationView annotationView) {
        annotationViewsFactory.recycleAnnotationView(annotationView);
        extractedAnnotationViews.remove(annotationView);
        // Freeing a view may let a waiting annotation get one. At most one annotation is
        // re-enabled per recycled view, taken in list order.
        if (!annotationsExcludedFromOverlay.isEmpty()) {
            // We try to add an extracted annotation that we can display from the waiting pool.
            final List<Annotation> availableAnnotations = annotationsExcludedFromOverlay;
            Annotation annotationToRender = null;
            for (Annotation annotation : availableAnnotations) {
                if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
                    annotationToRender = annotation;
                    break;
                }
            }
            if (annotationToRender != null) {
                enableOverlayForAnnotation(annotationToRender);
            }
        }
    }

    /**
     * Refreshes the page rendering for the given annotations.
     *
     * @param annotations The annotations to refresh
     * @param suppressAnimations Whether to suppress animations
     * @param listener An optional callback that will be notified once the page has been rendered again.
     */
    public void refreshRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, boolean suppressAnimations,
                                               @Nullable OnPageRenderedListener listener) {
        refreshRenderingForAnnotations(annotations, suppressAnimations, true, false, listener);
    }

    private void refreshRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, boolean onRefreshDoNotRenderOnPageIfDisabled,
                                                boolean invalidateColorCache, boolean suppressAnimations,
                                                @Nullable OnPageRenderedListener listener) {
        boolean annotationShouldBeVisibleInBitmap = false;
        boolean refreshedAnnotationIsPartOfNDocument = false;
        List<Annotation> annotationsToAddToOverlay = new ArrayList<>(onRefreshDoNotRenderOnPageIfDisabled ? annotations.size() : 0);
        for (Annotation annotation : annotations) {
            // Sync the annotation's properties to the native annotation before re-rendering.
            annotation.getInternal().syncPropertiesToNativeAnnotation();

            // Only attached annotations of types outside
            // PageRenderer.DEFAULT_EXCLUDED_ANNOTATION_TYPES set this flag. It is passed as
            // annotationsVisibleInBitmap and so triggers the page-updated notification.
            if (invalidateColorCache && !PageRenderer.DEFAULT_EXCLUDED_ANNOTATION_TYPES.contains(annotation.getType())
                    && annotation.isAttached()) {
                // Annotation is still attached to the document.
                refreshedAnnotationIsPartOfNDocument = true;
            }

            final boolean annotationHasOverlay = isAnnotationOverlayEnabled(annotation);
            if (!annotationHasOverlay) {
                // A pending exclusion change forces canvas invalidation even when this annotation
                // itself is not rendered.
                if (annotationsExcludedFromRenderingDirty || isRendered(annotation)) {
                    annotationShouldBeVisibleInBitmap = true;
                }
            }
            // These annotations are shown in the overlay until the page render finishes, then
            // removed by the wrapped listener. This covers the moment where the page still shows
            // the old rendering.
            if (onRefreshDoNotRenderOnPageIfDisabled && !annotationHasOverlay && OverlayModeUtils.supportsAnnotationOverlay(annotation)) {
                annotationsToAddToOverlay.add(annotation);
            }
        }

        // Add new annotations to the active overlay.
        if (!annotationsToAddToOverlay.isEmpty()) {
            annotationOverlayView.addAnnotations(annotationsToAddToOverlay, true);
        }

        // Re-render the annotation itself to have the correct version inside the page.
        // We only need to synchronize with the shared bitmap, when the current annotation is rendered in it.
        final OnPageRenderedListener originalListener = listener;
        if (!annotationsToAddToOverlay.isEmpty()) {
            listener = () -> {
                // Refresh was done and the PdfView visually changed, remove annotations from overlay.
                annotationOverlayView.removeAnnotations(annotationsToAddToOverlay, true);
                if (originalListener != null) {
                    originalListener.onPageRendered();
                }
            };
        }
        refreshPageRendering(annotationShouldBeVisibleInBitmap, refreshedAnnotationIsPartOfNDocument, suppressAnimations, listener);
    }

    public void enableRenderingForAnnotation(@NonNull final Annotation annotation) {
        // While executeAndPreserveRenderingDisabledAnnotations runs, listed annotations stay
        // disabled.
        if (annotationsToBeKeptExcludedFromPageRendering.contains(annotation)) {
            return;
        }

        // Only annotations disabled through this coordinator are re-enabled. Overlaid ones are
        // toggled in the overlay view; the others change page state and mark the page dirty.
        if (annotationsExcludedFromRendering.contains(annotation)) {
            annotationsExcludedFromRendering.remove(annotation);
            if (isAnnotationOverlayEnabled(annotation)) {
                annotationOverlayView.enableRenderingForAnnotation(annotation);
            } else {
                getState().enableRenderingForAnnotation(annotation);

                annotationsExcludedFromRenderingDirty = true;
            }
        }
    }

    public void enableRenderingForAnnotations(@NonNull List<? extends Annotation> annotations,
                                              @Nullable OnPageRenderedListener listener) {
        for (Annotation annotation : annotations) {
            enableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, listener);
    }

    private boolean isExcludedFromRendering(@NonNull Annotation annotation) {
        // Excluded either by a configured type or individually through
        // disableRenderingForAnnotation.
        return excludedAnnotationTypes.contains(annotation.getType()) || annotationsExcludedFromRendering.contains(annotation);
    }

    public void disableRenderingForAnnotation(@NonNull final Annotation annotation) {
        // Duplicates are ignored, so the exclusion list holds each annotation once.
        if (annotationsExcludedFromRendering.contains(annotation)) {
            return;
        }

        annotationsExcludedFromRendering.add(annotation);
        if (isAnnotationOverlayEnabled(annotation)) {
            annotationOverlayView.disableRenderingForAnnotation(annotation);
        } else {
            getState().disableRenderingForAnnotation(annotation);

            annotationsExcludedFromRenderingDirty = true;
        }
    }

    public void disableRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable OnPageRenderedListener listener) {
        for (Annotation annotation : annotations) {
            disableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, listener);
    }

    public void executeAndPreserveRenderingDisabledAnnotations(@NonNull List<? extends Annotation> annotationsToBeKeptExcludedFromPageRendering, @NonNull Runnable runnable) {
        // The list applies only while the runnable runs and is reset to empty afterwards.
        this.annotationsToBeKeptExcludedFromPageRendering = annotationsToBeKeptExcludedFromPageRendering;
        runnable.run();
        this.annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();
    }

    // Overlay mode related code!

    public boolean isAnnotationOverlayEnabled(@NonNull final AnnotationType type) {
        return overlayAnnotationTypes.contains(type);
    }

    /**
     * Check order matters: exclusion from the overlay overrides everything, then zero-width or
     * zero-height bounds, then text that PresentationUtils.isAutoCadShxText reports. Only after
     * these do signatures, overlay types and repository membership enable the overlay.
     */
    public boolean isAnnotationOverlayEnabled(@NonNull final Annotation annotation) {
        if (annotationsExcludedFromOverlay.contains(annotation)) {
            return false;
        }

        final RectF bounds = annotation.getBoundingBox();
        if (bounds.width() == 0 || bounds.height() == 0) {
            return false;
        }

        // We disable the overlay mode for AutoCAD text annotations.
        if (PresentationUtils.isAutoCadShxText(annotation)) {
            return false;
        }

        if (annotation.isSignature()) {
            return true;
        }

        if (isAnnotationOverlayEnabled(annotation.getType())) {
            return true;
        }

        for (List<Annotation> repositoryOfAnnotations : overlayAnnotationsRepository.values()) {
            if (repositoryOfAnnotations != null && repositoryOfAnnotations.contains(annotation)) {
                return true;
            }
        }

        return false;
    }

    public boolean isRendered(@NonNull Annotation annotation) {
        return !isExcludedFromRendering(annotation) && PresentationUtils.isAnnotationRendered(annotation);
    }

    /**
     * Sets the annotation types that should be rendered in the annotation overlay.
     */
    public void setOverlaidAnnotationTypes(@NonNull EnumSet<AnnotationType> annotationTypes) {
        // Sanitizing first means an input that sanitizes to the current set causes no refresh.
        annotationTypes = OverlayModeUtils.sanitizeAnnotationTypesForOverlayMode(annotationTypes);

        if (overlayAnnotationTypes.equals(annotationTypes)) {
            return;
        }

        // We first remove all old annotation types:
        overlayAnnotationTypes.clear();
        // And add the new ones:
        overlayAnnotationTypes.addAll(annotationTypes);

        // Just refresh the overlay.
        refreshAnnotationOverlay();
    }

    /**
     * Changes the list of {@link Annotation}s that should be rendered in an annotation overlay.
     * By setting this to an empty list the previously overlaid annotations will be removed from the overlay.
     */
    public void setOverlaidAnnotations(@NonNull List<Annotation> overlaidAnnotations, boolean suppressAnimations) {
        List<Annotation> repositoryOfOverlays = getOverlayAnnotations(OverlayType.USER);
        final List<Annotation> sanitizedAnnotations = OverlayModeUtils.sanitizeAnnotationsForOverlayMode(overlaidAnnotations);

        // Nothing to change.
        if (repositoryOfOverlays.equals(sanitizedAnnotations)) {
            return;
        }

        // We first remove the old annotations (without refreshing the page, as we are refreshing it at the end) - if the array isn't zero.
        if (!repositoryOfOverlays.isEmpty()) {
            // Passing the repository itself takes the whole-repository branch of
            // removeAnnotationsFromOverlay.
            removeAnnotationsFromOverlay(OverlayType.USER, repositoryOfOverlays, false, null);
        }

        // We add the new annotations to the overlay and refresh the page rendering.
        addAnnotationsToOverlay(OverlayType.USER, sanitizedAnnotations, !initialPageRendered, false, null);
        // The page is refreshed here; the add above never refreshes it.
        refreshPageRendering(initialPageRendered, false, suppressAnimations, null);
    }

    /**
     * Refreshes the rendering of the given annotation after it was updated.
     */
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // Updates for annotations on other pages are ignored.
        if (annotation.getPageIndex() != getState().getPageIndex()) {
            // This is a notification for an annotation on another page index, we ignore it.
            return;
        }
        // Selected annotations that can be extracted are refreshed in the selection layout instead
        // of the overlay.
        if (pageLayout.getPageEditor().getSelectedAnnotations().contains(annotation) && PageEditor.isAnnotationExtractableToSelectionLayout(annotation)) {
            pageLayout.getPageEditor().refreshSelectedAnnotationView(annotation);
        } else if (isAnnotationOverlayEnabled(annotation)) {
            // If there's a running refresh job we don't have to remove the annotation view from the overlay.
            if (refreshPageRenderingDisposable != null && !refreshPageRenderingDisposable.isDisposed()) {
                // Render the whole annotation overlay with the new annotation list
                // and refresh the page annotation rendering.
                refreshAnnotationOverlay();
            } else {
                // The annotation is hidden on the page before its overlay view is refreshed, so it
                // is not drawn twice.
                if (!getState().isAnnotationExcludedFromRendering(annotation)) {
                    getState().disableRenderingForAnnotation(annotation);
                }
                // Updates are debounced: each update restarts the 100 ms timer and adds to the
                // dirty list, so three updates 30 ms apart cause one page refresh about 100 ms
                // after the last. The list is cleared only after that page render completes.
                if (annotationOverlayView.refreshAnnotation(annotation, false)) {
                    dirtyAnnotationsToRefresh.add(annotation);
                    dirtyAnnotationsRefreshDisposable = RxJavaUtils.safelyDispose(dirtyAnnotationsRefreshDisposable);
                    dirtyAnnotationsRefreshDisposable = Completable.timer(ANNOTATION_REFRESH_DELAY_MS, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    () -> refreshPageLayoutRenderingForAnnotations(dirtyAnnotationsToRefresh, dirtyAnnotationsToRefresh::clear));
                    coordinatorDisposables.add(dirtyAnnotationsRefreshDisposable);
                }
            }
        } else {
            // Annotations outside the overlay only need a plain page re-render.
            pageLayout.refreshRendering(null);
        }
    }

    public void onAnnotationZOrderChanged(@NonNull final List<Annotation> oldAnnotations, @NonNull final List<Annotation> newAnnotations) {
        // Synchronize z-order of annotation views in overlay
        coordinatorDisposables.add(Single.just(newAnnotations)
                .doOnSuccess(refreshAnnotationOrder())
                .subscribe());

        // Sync the z-order of annotations which are rendered into the bitmap.
        refreshRenderingForAnnotations(newAnnotations, false, true, true, null);
    }


    /**
     * Must be called for AnnotationRenderingCoordinators to function properly.
     */
    public void onBindToPage(@NonNull PageLayout.State state, @NonNull OnPageUpdatedDispatcher pageUpdatedDispatcher) {
        // State must be set before refreshAnnotationOverlay, since getState throws while it is
        // null.
        this.pageUpdatedDispatcher = pageUpdatedDispatcher;
        this.state = state;

        // The overlay stays hidden until onPageLayoutRendered.
        annotationOverlayView.setVisibility(View.INVISIBLE);
        // A View with a parent cannot be added to another ViewGroup, so it is detached from the
        // previous page first.
        if (annotationOverlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) annotationOverlayView.getParent()).removeView(annotationOverlayView);
        }
        this.pageLayout.addView(annotationOverlayView);

        refreshAnnotationOverlay();
    }

    /**
     * Should be called once the pageLayout finishes loading it's page bitmap.
     */
    public void onPageLayoutRendered() {
        // From now on overlay refreshes invalidate the page canvas.
        this.initialPageRendered = true;
        annotationOverlayView.setVisibility(View.VISIBLE);
        annotationOverlayView.requestLayout();
    }

    @Override
    public void recycle() {
        // Restores the state the constructor sets up; the bound state and dispatcher remain until
        // the next onBindToPage.
        initialPageRendered = false;
        // Clearing disposes all pending loads, timers and renders.
        coordinatorDisposables.clear();
        dirtyAnnotationsToRefresh.clear();
        annotationsExcludedFromRendering.clear();
        annotationsExcludedFromRenderingDirty = false;
        annotationsExcludedFromOverlay.clear();
        overlayAnnotationTypes.clear();
        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
        overlayAnnotationsRepository.clear();
        annotationOverlayView.recycle();

        pageLayout.removeView(annotationOverlayView);
        // Recycled directly through the factory, so no waiting annotation is re-enabled during
        // recycling.
        for (AnnotationView annotationView : extractedAnnotationViews) {
            annotationViewsFactory.recycleAnnotationView(annotationView);
        }
        extractedAnnotationViews.clear();
    }

    @NonNull
    public AnnotationOverlayView getAnnotationOverlayView() {
        return annotationOverlayView;
    }

    @NonNull
    private PageLayout.State getState() {
        // Any call that needs the page before onBindToPage fails here.
        if (state == null) {
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        }
        return state;
    }

    public void updateView() {
        annotationOverlayView.updateView();
    }
}
