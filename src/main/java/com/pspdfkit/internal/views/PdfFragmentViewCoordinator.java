package com.pspdfkit.internal.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.preferences.AnnotationPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LazyObjectHolder;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.FormEditor;
import com.pspdfkit.internal.views.page.LoadingView;
import com.pspdfkit.internal.views.page.PageEditor;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.functions.Consumer;

/*-
 * Helper class that takes care of all view creation and management in the {@link PdfFragment}.
 * Our {@link DocumentView} can take a significant amount of time to prepare for use and is
 * prepared asynchronously on a {@link PriorityScheduler}.
 *
 * Because of this, all fragment methods must be able to deal with cases where
 * our views haven't yet been initialized. This class provides an abstraction for dealing with
 * initialization and lazy calls of the {@link PdfFragment} API.
 */
public final class PdfFragmentViewCoordinator {

    /**
     * Used as the tag for errors logged when preparing the fragment contents fails.
     */
    private final String LOG_TAG = "PSPDF.PdfFragViewCoord";

    /**
     * Timeout when waiting for fragment initialization scheduler to finish.
     */
    private static final long FRAGMENT_INITIALIZATION_SCHEDULER_SHUTDOWN_TIMEOUT_MS = 5000;

    /**
     * Background color indicating, that it was not set.
     */
    @ColorInt private static final int COLOR_NOT_SET = -1;

    private final PdfFragment fragment;

    @NonNull private final OnEditRecordedListener onEditRecordedListener;

    @NonNull private final SignatureFormSigningHandler signatureFormSigningHandler;

    /**
     * Non-null only while a preparation is running. prepareFragmentContents() treats a non-null
     * value as "already pending" and returns. doFinally resets it on completion, on error and on
     * disposal.
     */
    @Nullable private Disposable prepareFragmentContentsDisposable;

    @Nullable private AnnotationViewsFactory annotationViewsFactory;

    /**
     * A fresh scheduler is created for every preparation. It is shut down after success, or
     * awaited and dropped in destroyViews().
     */
    @Nullable private PriorityScheduler prepareFragmentContentsScheduler;

    /**
     * Set by the one-shot visible-pages listener and reset in destroyViews(), so a new view
     * hierarchy reports false until its first pages render.
     */
    private boolean initialPageRendered;

    @Nullable private LoadingView loadingView;
    @Nullable private FrameLayout rootLayout;
    @Nullable private AnnotationPreferencesManagerImpl annotationPreferences;
    @Nullable private ContentEditingPreferencesManagerImpl contentEditingPreferencesManager;
    @Nullable private Drawable pageLoadingDrawable;
    @Nullable private ImageView pageLoadingDrawableView;
    @Nullable private AnnotationOverlayRenderStrategy annotationOverlayRenderStrategy;
    @NonNull private final AudioModeManager audioModeManager;
    /**
     * Holds the last color applied by setBackgroundColor(). Because -1 is the marker, setting a
     * color whose int value is -1 reads back as the default gray.
     */
    @ColorInt private int fragmentBackgroundColor = COLOR_NOT_SET;

    /**
     * Assigned in onCreateView() and cleared in destroyViews(). Most getters below fall back to a
     * neutral value while it is null.
     */
    @Nullable DocumentView documentView;

    /**
     * A holder for our {@link CoordinatedViews} instance. This is optimized to be lazy so that
     * no views
     * are initialized if we actually have no enqueued view creation operations to perform.
     *
     * @see #enqueueOnViewsCreated(OnViewsCreatedRunnable)
     */
    @NonNull
    LazyObjectHolder<CoordinatedViews> lazyCoordinatedViews = new LazyObjectHolder<>();

    /**
     * Completed by the callback passed to configureWithFragment(). destroyViews() finishes it and
     * installs a new holder, so runnables queued afterwards wait for the next document view.
     */
    @NonNull
    LazyObjectHolder<DocumentView> lazyReadyDocumentView = new LazyObjectHolder<>();

    public PdfFragmentViewCoordinator(@NonNull final PdfFragment fragment, @NonNull final OnEditRecordedListener onEditRecordedListener,
                                      @NonNull final SignatureFormSigningHandler signatureFormSigningHandler,
                                      @NonNull final AudioModeManager audioModeManager) {
        this.fragment = fragment;
        this.onEditRecordedListener = onEditRecordedListener;
        this.signatureFormSigningHandler = signatureFormSigningHandler;
        this.audioModeManager = audioModeManager;
    }

    /**
     * The loading view is added after the document view, so it draws above it. It is hidden from
     * the start when no progress drawable is configured.
     */
    private void configureLoadingView(@NonNull FrameLayout parent, @NonNull LayoutInflater inflater) {
        PdfConfiguration configuration = fragment.getConfiguration();
        Integer loadingProgressDrawableId = configuration.getLoadingProgressDrawable();
        loadingView = new LoadingView(inflater.getContext(), loadingProgressDrawableId,
                ThemeUtils.getDefaultBackgroundColor(inflater.getContext()), configuration.isInvertColors(),
                configuration.isToGrayscale());
        loadingView.setId(R.id.pspdf__fragment_loading_view);
        loadingView.getThrobber().setId(R.id.pspdf__fragment_throbber);

        if (loadingProgressDrawableId == null) {
            loadingView.setVisibility(View.GONE);
        }
        parent.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Uses the themed loading-view background, with the library's default color resource as
        // the fallback.
        loadingView.setBackgroundColor(ThemeUtils.getThemeColor(fragment.requireContext(), R.attr.pspdf__loading_view_background_color, R.color.pspdf__color_loading_view_default));
    }

    /**
     * Called from the background preparation thread while the setters run elsewhere. Both sides
     * synchronize on this object, so an injected factory is reused rather than replaced.
     */
    @NonNull
    private synchronized AnnotationViewsFactory createAnnotationViewsFactory() {
        if (annotationViewsFactory == null) {
            annotationViewsFactory = new AnnotationViewsFactoryImpl(fragment.requireContext(), fragment, fragment.getConfiguration());
            // Forward the AnnotationOverlayRenderStrategy if it's injected before
            // the annotationViewsFactory gets constructed.
            annotationViewsFactory.setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy);
        }
        return annotationViewsFactory;
    }

    @NonNull
    private PriorityScheduler createInitializationScheduler() {
        return Modules.getThreading().getNewPriorityScheduler("pspdfkit-fragment-initialization", 1);
    }

    /**
     * Returns a {@link PageLayout} inside the current {@link DocumentView} for specific page index.
     */
    @Nullable
    private PageLayout getPageLayoutForPage(final @IntRange(from = 0) int pageIndex) {
        // Returns null for a negative index, and before a view or document exists.
        if (pageIndex < 0 || documentView == null || documentView.getDocument() == null) {
            return null;
        }
        return documentView.getChildWithPageIndex(pageIndex);
    }

    /**
     * Listeners are removed before popups are dismissed and the view is recycled, so teardown
     * produces no further callbacks to the fragment.
     */
    private void releaseDocumentView(@Nullable DocumentView documentView) {
        if (documentView != null) {
            documentView.removeListeners();
            documentView.dismissAllPopupToolbars();
            documentView.recycle();
        }
    }

    /**
     * @see PdfFragment#clearSelectedAnnotations
     */
    public boolean clearSelectedAnnotations() {
        return documentView != null && documentView.clearSelectedAnnotations();
    }

    /**
     * Releases created views.
     * Safe to call multiple times, or if {@link #onCreateView(LayoutInflater)} was not called.
     */
    @UiThread
    public void destroyViews() {
        // Make sure we dispose prepare fragment contents completable, if any.
        prepareFragmentContentsDisposable = RxJavaUtils.safelyDispose(prepareFragmentContentsDisposable);
        // Blocks the UI thread for up to 5000 ms. This lets a running background preparation stop
        // before the views it configures are released.
        if (prepareFragmentContentsScheduler != null) {
            prepareFragmentContentsScheduler.awaitShutdown(FRAGMENT_INITIALIZATION_SCHEDULER_SHUTDOWN_TIMEOUT_MS);
            prepareFragmentContentsScheduler = null;
        }
        // Release document view.
        lazyReadyDocumentView.finish();
        // Release coordinated fragment views.
        lazyCoordinatedViews.finish();
        // Runs after both holders are finished, so no queued runnable runs against a recycled
        // view.
        releaseDocumentView(documentView);
        documentView = null;

        // The factory is dropped, so an injected factory must be set again before the next
        // onCreateView().
        if (annotationViewsFactory != null) {
            // Release custom views and clear references to all annotation views created by factory.
            annotationViewsFactory.onDestroyViews();
            annotationViewsFactory = null;
        }

        // Discard views registered to our internal view hierarchy.
        if (rootLayout != null) {
            // Detaches the document view, the loading view and the page-loading image together.
            rootLayout.removeAllViews();
            rootLayout = null;
        }

        // Reset single state objects.
        lazyReadyDocumentView = new LazyObjectHolder<>();
        lazyCoordinatedViews = new LazyObjectHolder<>();
        // These are recreated by the next onCreateView(). pageLoadingDrawable is kept on purpose,
        // so it is re-applied there.
        loadingView = null;
        pageLoadingDrawableView = null;
        initialPageRendered = false;
    }

    /**
     * @see #enqueueOnDocumentViewReady(OnDocumentViewReadyRunnable, boolean)
     */
    public void enqueueOnDocumentViewReady(@NonNull final OnDocumentViewReadyRunnable onReadyRunnable) {
        // Delegates with skipAnimations set to false.
        enqueueOnDocumentViewReady(onReadyRunnable, false);
    }

    /**
     * @see #enqueueOnViewsCreated(OnViewsCreatedRunnable, boolean)
     */
    public void enqueueOnViewsCreated(@NonNull final OnViewsCreatedRunnable onViewsCreatedRunnable) {
        // Delegates with skipAnimations set to false.
        enqueueOnViewsCreated(onViewsCreatedRunnable, false);
    }

    /**
     * @see PdfFragment#getActiveAnnotationTool()
     */
    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        if (documentView == null) {
            return null;
        }
        return documentView.getActiveAnnotationTool();
    }

    /**
     * @see PdfFragment#getActiveAnnotationToolVariant()
     */
    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        if (documentView == null) {
            return null;
        }
        return documentView.getActiveAnnotationToolVariant();
    }

    /**
     * @see PdfFragment#getAnnotationPreferences()
     */
    @NonNull
    public AnnotationPreferencesManagerImpl getAnnotationPreferences(@NonNull Context context) {
        // Created once and kept across destroyViews(). The context is only used on the first call.
        if (annotationPreferences == null) {
            annotationPreferences = new AnnotationPreferencesManagerImpl(context);
        }
        return annotationPreferences;
    }

    /**
     * @see PdfFragment#getBackgroundColor()
     */
    @ColorInt
    public int getBackgroundColor() {
        // Reads the field once, so the comparison and the returned value use the same color.
        final int fragmentBackgroundColor = this.fragmentBackgroundColor;
        // If fragmentBackgroundColor is COLOR_NOT_SET, we return the default color, else the color that was set.
        return fragmentBackgroundColor == COLOR_NOT_SET ? ContextCompat.getColor(fragment.requireContext(), R.color.pspdf__color_gray_light) :
                fragmentBackgroundColor;
    }

    /**
     * Returns a valid {@link ContentEditingPreferencesManagerImpl} instance or creates a new one if it doesn't exists already.
     */
    @NonNull
    public ContentEditingPreferencesManagerImpl getContentEditingPreferencesManager(@NonNull Context context) {
        // Created once and kept across view recreation. Later context arguments are ignored.
        if (contentEditingPreferencesManager == null) {
            contentEditingPreferencesManager = new ContentEditingPreferencesManagerImpl(context);
        }
        return contentEditingPreferencesManager;
    }

    @Nullable
    public ContentEditingState getContentEditingState() {
        if (documentView == null) {
            return null;
        }
        return documentView.getContentEditingState();
    }

    /**
     * Returns currently set loading progress.
     */
    public double getDocumentLoadingProgress() {
        // With no loading view (before onCreateView or after destroyViews) loading counts as
        // complete.
        if (loadingView != null) {
            return loadingView.getLoadingProgress();
        }
        return 1.0;
    }

    /**
     * Returns the {@link DocumentView} if available.
     *
     * @return {@link DocumentView} from Fragment if Document View has been created
     * already.
     */
    @Nullable
    public DocumentView getDocumentView() {
        // Does not trigger preparation. The view may exist but not yet be configured.
        return this.getDocumentView(false);
    }

    /**
     * Returns the {@link DocumentView} once it has been laid out.
     */
    @NonNull
    public Single<DocumentView> getDocumentViewAfterLayout() {
        // Fast path when layout has already completed. Otherwise the Single emits once the holder
        // is notified.
        final DocumentView documentView = lazyReadyDocumentView.get();
        if (documentView != null) {
            return Single.just(documentView);
        } else {
            return lazyReadyDocumentView.getAsync();
        }
    }

    /**
     * @see PdfFragment#getZoomScale(int)
     */
    public float getDocumentViewZoomScale(@IntRange(from = 0) int page) {
        // Falls back to a scale of 1.0 when no document view exists.
        return documentView == null ? 1.0f : documentView.getZoomScale(page);
    }

    @Nullable
    public FormEditor getFormEditorForPage(@IntRange(from = 0) int page) {
        PageLayout pageLayout = getPageLayoutForPage(page);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getFormEditor();
    }

    /**
     * @see PdfFragment#getMediaContentStates()
     */
    @NonNull
    public List<MediaContentState> getMediaContentStates() {
        // Returns a new mutable list when there is no view. getSelectedAnnotations() returns an
        // immutable empty list instead.
        return (documentView != null) ? documentView.getMediaContentStates() : new ArrayList<>();
    }

    @IntRange(from = -1)
    public int getPage() {
        // -1 means no document view exists.
        return documentView == null ? -1 : documentView.getPage();
    }

    @Nullable
    public PageEditor getPageEditorForPage(@IntRange(from = 0) int page) {
        PageLayout pageLayout = getPageLayoutForPage(page);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getPageEditor();
    }

    /**
     * Returns the {@link PdfPasswordView}, waiting until the coordinated views are created.
     */
    @NonNull
    public PdfPasswordView getPasswordView() {
        // Blocks the calling thread until the background preparation has created the coordinated
        // views.
        return lazyCoordinatedViews.getAsync().blockingGet().getPasswordView();
    }

    /**
     * @see PdfFragment#getPdfToDocumentViewTransformation(int, Matrix)
     */
    @Nullable
    public Matrix getPdfToDocumentViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix reuseMatrix) {
        if (documentView == null) {
            return null;
        }
        return documentView.getPdfToDocumentViewTransformation(pageIndex, reuseMatrix);
    }

    /**
     * @see PdfFragment#getSelectedAnnotations()
     */
    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        return (documentView != null) ? documentView.getSelectedAnnotations() : Collections.<Annotation>emptyList();
    }

    @Nullable
    public FormElement getSelectedFormElement() {
        return documentView == null ? null : documentView.getSelectedFormElement();
    }

    /**
     * @see PdfFragment#getSiblingPageIndex(int)
     */
    @IntRange(from = -1)
    public int getSiblingPageIndex(@IntRange(from = -1) int pageIndex) {
        // -1 when no document view exists; otherwise the result comes from the view.
        return documentView == null ? -1 : documentView.getSiblingPageIndex(pageIndex);
    }

    @Nullable
    public TextSelection getTextSelection() {
        if (documentView == null) {
            return null;
        }
        return documentView.getTextSelection();
    }

    /**
     * @return Current view state including position, zoom and configuration.
     * @see PdfFragment#getViewState()
     */
    @Nullable
    public LayoutManager.ViewState getViewState() {
        if (documentView == null) {
            return null;
        }
        return documentView.getViewState();
    }

    /**
     * @see PdfFragment#getVisiblePages()
     */
    @NonNull
    public List<Integer> getVisiblePages() {
        return (documentView != null) ? documentView.getVisiblePages() : new ArrayList<>();
    }

    /**
     * @see PdfFragment#getVisibleRect(RectF)
     */
    public boolean getVisiblePdfRect(@NonNull RectF outRect, @IntRange(from = 0) int pageIndex) {
        if (documentView == null) {
            return false;
        }
        return documentView.getVisiblePdfRect(outRect, pageIndex);
    }

    /**
     * @return true if the {@link DocumentView} has been laid out.
     */
    public boolean hasLaidOut() {
        // True once the document view reports it has been laid out for the current hierarchy.
        return lazyReadyDocumentView.isInitialized();
    }

    /**
     * @see PdfFragment#hideProgressBar()
     */
    public void hideProgressBar() {
        // Deferred until the views exist, so a call made before onCreateView still takes effect.
        enqueueOnViewsCreated(new OnViewsCreatedRunnable() {
            @Override
            public void run(@NonNull CoordinatedViews views) {
                // The loading view can be gone if the views were destroyed after this was queued.
                if (loadingView != null) {
                    // The loading view's parent is the root FrameLayout, so hiding the bar
                    // animates inside it.
                    TransitionManager.beginDelayedTransition((ViewGroup) loadingView.getParent());
                    loadingView.hideLoadingProgressBar();
                    setLoadingViewVisible(false);
                }
            }
        });
    }

    /**
     * Checks if the error view is visible.
     */
    public boolean isErrorViewVisible() {
        // Before preparation finishes there is no error view, so this reports false.
        if (!lazyCoordinatedViews.isInitialized()) {
            return false;
        }
        return lazyCoordinatedViews.getNonNull().isErrorViewVisible();
    }

    public boolean isIdle() {
        // With no document view there is nothing busy, so this reports idle.
        return documentView == null || documentView.isIdle();
    }

    /**
     * @return True if initial page of this document has been rendered, false otherwise.
     */
    public boolean isInitialPageRendered() {
        return initialPageRendered;
    }

    /**
     * Checks if the password view is visible.
     */
    public boolean isPasswordViewVisible() {
        if (!lazyCoordinatedViews.isInitialized()) {
            return false;
        }
        return lazyCoordinatedViews.getNonNull().isPasswordViewVisible();
    }

    /**
     * @see PdfFragment#isScrollingEnabled()
     */
    public boolean isScrollingEnabled() {
        return documentView != null && documentView.isScrollingEnabled();
    }

    /**
     * @see PdfFragment#isZoomingEnabled()
     */
    public boolean isZoomingEnabled() {
        return documentView != null && documentView.isZoomingEnabled();
    }

    /**
     * Start creating our internal view hierarchy using a given {@link LayoutInflater}.
     *
     * @see #enqueueOnViewsCreated(OnViewsCreatedRunnable)
     * @see com.pspdfkit.ui.PdfFragment#onCreateView
     */
    @UiThread
    public FrameLayout onCreateView(@NonNull final LayoutInflater inflater) {

        // Setup initial view hierarchy.
        @SuppressWarnings("SameParameterValue") FrameLayout contentView = new FrameLayout(inflater.getContext());
        // Fills the fragment container. All coordinated views are stacked in this FrameLayout.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout = contentView;

        // Inflate the document view and add it at the bottom of the hierarchy.
        DocumentView documentView = (DocumentView) inflater.inflate(R.layout.pspdf__document_view, contentView, false);
        contentView.addView(documentView, 0);
        this.documentView = documentView;

        // Must follow the document view so the loading view draws on top.
        configureLoadingView(contentView, inflater);
        // Applies a drawable set before the root layout existed. setPageLoadingDrawable() only
        // stores it while rootLayout is null.
        if (this.pageLoadingDrawable != null) {
            setPageLoadingDrawable(this.pageLoadingDrawable);
        }

        // Return the content view; full view initialization happens in onViewCreated().
        return contentView;
    }

    /**
     * @see com.pspdfkit.ui.PdfFragment#onViewCreated
     */
    @UiThread
    public void onViewCreated() {
        // Initialize views and bind to host.
        prepareFragmentContents();
    }

    /**
     * Prepares the fragments contents for rendering. This is a potentially expensive / long-running method
     * so it is executed on a background thread.
     * <p>
     * This requires that the root layout and the document view have been created.
     */
    public void prepareFragmentContents() {
        // Snapshots the fields, so the background work and the completion use these instances even
        // if destroyViews() clears the fields.
        final DocumentView createdDocumentView = documentView;
        final FrameLayout createdRootLayout = rootLayout;

        // If views are already initialized, there is nothing else todo.
        if (lazyCoordinatedViews.isInitialized()) {
            return;
        }

        // Check if we already have a pending prepare.
        if (prepareFragmentContentsDisposable != null) {
            return;
        }

        // Check that elements are there.
        if (createdRootLayout == null || createdDocumentView == null) {
            return;
        }

        // The context is read here, on the calling thread, before work moves to the background
        // scheduler.
        final Context context = createdRootLayout.getContext();
        // Use an additional scheduler for fragment initialization tasks.
        prepareFragmentContentsScheduler = createInitializationScheduler();
        // Prepare our document view in a background thread.
        prepareFragmentContentsDisposable =
                Completable.fromAction(() -> {
                            final DocumentView currentDocumentView = createdDocumentView;

                            // Fetch the default annotation font from the system font manager.
                            final Font defaultAnnotationFont = Modules.getSystemFontManager().getDefaultAnnotationFont().blockingGet();

                            // Configure the document view with the fragment, its listeners and the annotation views factory.
                            currentDocumentView.configureWithFragment(
                                    fragment,
                                    onEditRecordedListener,
                                    signatureFormSigningHandler,
                                    createAnnotationViewsFactory(),
                                    audioModeManager,
                                    getAnnotationPreferences(context),
                                    defaultAnnotationFont,
                                    () -> lazyReadyDocumentView.notifyObjectInitialized(currentDocumentView));

                            // Attach listeners to our document view.
                            currentDocumentView.setDocumentListener(fragment);
                            currentDocumentView.setDocumentScrollListener(fragment);
                            // One-shot: the first interaction hides the loading view and then
                            // unregisters the listener.
                            currentDocumentView.setOnDocumentInteractionListener(() -> {
                                // Interacting with PDF document means we want it to be visible.
                                setLoadingViewVisible(false);
                                currentDocumentView.setOnDocumentInteractionListener(null);
                            });
                            currentDocumentView.addOnVisiblePagesRenderedListener(new DocumentView.OnVisiblePagesRenderedListener() {
                                @Override
                                public void onVisiblePagesRendered() {
                                    // Runs at most once per preparation because the listener
                                    // removes itself below.
                                    initialPageRendered = true;
                                    // When the first pages are loaded, try to hide the loading spinner.
                                    currentDocumentView.postOnAnimation(() -> {
                                        setLoadingViewVisible(false);
                                        // Clearing the drawable hides the page-loading image but
                                        // keeps it in the hierarchy.
                                        setPageLoadingDrawable(null);
                                    });

                                    // Remove this listener after we got initial pages rendered.
                                    currentDocumentView.removeOnVisiblePagesRenderedListener(this);
                                }
                            });
                        })
                        .subscribeOn(prepareFragmentContentsScheduler.priority(5))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> prepareFragmentContentsDisposable = null)
                        .subscribe(() -> {
                                    // Notify that coordinated views are ready.
                                    lazyCoordinatedViews.notifyObjectInitialized(new CoordinatedViews(createdRootLayout, createdDocumentView));
                                    // Guarded because destroyViews() may already have awaited and
                                    // cleared the scheduler.
                                    if (prepareFragmentContentsScheduler != null) {
                                        prepareFragmentContentsScheduler.shutdown();
                                        prepareFragmentContentsScheduler = null;
                                    }
                                },
                                throwable -> PdfLog.e(LOG_TAG, throwable, "Can't initialize fragment contents"));
    }

    /**
     * @see PdfFragment#setAnnotationOverlayRenderStrategy(AnnotationOverlayRenderStrategy)
     */
    public synchronized void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy strategy) {
        // Stored so a factory created later also receives it. This is synchronized with
        // createAnnotationViewsFactory().
        this.annotationOverlayRenderStrategy = strategy;

        if (annotationViewsFactory != null) {
            annotationViewsFactory.setAnnotationOverlayRenderStrategy(strategy);
        }
    }

    /**
     * @see PdfFragment#setAnnotationViewsFactory(AnnotationViewsFactory)
     */
    public synchronized void setAnnotationViewsFactory(@NonNull AnnotationViewsFactory annotationViewsFactory) {
        Preconditions.requireArgumentNotNull(annotationViewsFactory, "annotationViewsFactory");
        // Rejected once onCreateView() has assigned documentView. The factory must be injected
        // before the view hierarchy exists.
        if (documentView != null) {
            throw new IllegalStateException("Custom annotation views factory must be injected before calling createViews()");
        }

        this.annotationViewsFactory = annotationViewsFactory;
        annotationViewsFactory.setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy);
    }

    /**
     * @see com.pspdfkit.ui.PdfFragment#setAsyncErrorHandler
     */
    public void setAsyncErrorHandler(@Nullable Consumer<Throwable> errorHandler) {
        // Forwarded to the document-view holder.
        lazyReadyDocumentView.setAsyncErrorHandler(errorHandler);
    }

    /**
     * @see PdfFragment#setBackgroundColor(int)
     */
    public void setBackgroundColor(@ColorInt final int color) {
        // Deferred until the document view is laid out. Until then getBackgroundColor() still
        // reports the previous or default color.
        enqueueOnDocumentViewReady(new OnDocumentViewReadyRunnable() {
            @Override
            public void run(@NonNull DocumentView documentView) {
                // If the views are gone when this runs, the color is neither applied nor stored.
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(color);
                    fragmentBackgroundColor = color;
                }
            }
        });
    }

    /**
     * @see PdfFragment#setDocument(InternalPdfDocument)
     */
    public void setDocument(final InternalPdfDocument document) {
        // The fragment may not be visible or added yet or the view may not be created yet.
        enqueueOnViewsCreated(views -> views.documentView.setDocument(document, fragment));
    }

    /**
     * Sets current loading progress to the given percentage.
     */
    public void setDocumentLoadingProgress(double progress) {
        // Progress reported without a loading view is dropped.
        if (loadingView != null) {
            loadingView.setLoadingProgress(progress);
        }
    }

    /**
     * Shows or hides the error view.
     */
    public void setErrorViewVisible(final boolean isVisible) {
        // No-op when the state already matches. Before the views exist the check reads false, so a
        // hide does nothing and a show is queued.
        if (isErrorViewVisible() == isVisible) {
            return;
        }

        lazyCoordinatedViews.execute(views -> {
            View errorView = views.getErrorView();
            if (isVisible) {
                // Hiding removes the view from the hierarchy, so every show after a hide must add
                // it again.
                if (errorView.getParent() == null) {
                    views.rootLayout.addView(errorView);
                }
                errorView.setVisibility(View.VISIBLE);
            } else {
                views.rootLayout.removeView(errorView);
                errorView.setVisibility(View.GONE);
            }
        });
    }

    public void setLoadingViewVisible(boolean isVisible) {
        if (loadingView != null) {
            // Shown only when requested and a throbber exists. Otherwise it stays gone.
            loadingView.setVisibility(isVisible && loadingView.hasThrobber() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @see PdfFragment#setMediaContentState(List)
     */
    public void setMediaContentStates(@NonNull List<MediaContentState> mediaContentStates) {
        if (documentView != null) {
            documentView.setMediaContentStates(mediaContentStates);
        }
    }

    /**
     * @see PdfFragment#setPageLoadingDrawable(Drawable)
     */
    public void setPageLoadingDrawable(@Nullable Drawable drawable) {
        // Stored before the root check, so onCreateView() can apply it later.
        this.pageLoadingDrawable = drawable;

        FrameLayout currentRootLayout = rootLayout;
        if (currentRootLayout == null) {
            return;
        }

        // Created once per view hierarchy and added last, above the document and loading views.
        // destroyViews() resets it.
        if (pageLoadingDrawableView == null) {
            pageLoadingDrawableView = new ImageView(fragment.requireContext());
            currentRootLayout.addView(pageLoadingDrawableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        pageLoadingDrawableView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        pageLoadingDrawableView.setImageDrawable(drawable);
    }

    /**
     * @see PdfFragment#setPasswordView(PdfPasswordView)
     */
    public void setPasswordView(@NonNull PdfPasswordView passwordView) {
        // Blocks until the coordinated views exist, then replaces the instance returned by
        // getPasswordView().
        lazyCoordinatedViews.getAsync().blockingGet().passwordView = passwordView;
    }

    /**
     * Shows or hides the password view.
     */
    public void setPasswordViewVisible(final boolean isVisible) {
        // Same short-circuit as setErrorViewVisible(): a hide before the views exist is a no-op,
        // and a show is queued.
        if (isPasswordViewVisible() == isVisible) {
            return;
        }

        lazyCoordinatedViews.execute(views -> {
            // Checks the field rather than views.rootLayout, which is final and never null, to
            // detect destroyViews().
            if (rootLayout == null) {
                // Views have been destroyed. We no longer have any hierarchy we could size this
                // view to and we shouldn't be displaying it.
                return;
            }

            PdfPasswordView passwordView = views.getPasswordView();
            if (isVisible) {
                if (passwordView.getParent() == null) {
                    views.rootLayout.addView(passwordView);
                }
                passwordView.setVisibility(View.VISIBLE);
            } else {
                // The keyboard is hidden while the view is still attached, before it is removed.
                KeyboardUtils.hideKeyboard(passwordView);
                views.rootLayout.removeView(passwordView);
                passwordView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @see PdfFragment#setScrollingEnabled(boolean)
     */
    public void setScrollingEnabled(final boolean scrollingEnabled) {
        enqueueOnViewsCreated(views -> views.documentView.setScrollingEnabled(scrollingEnabled));
    }

    /**
     * @see PdfFragment#setZoomingEnabled(boolean)
     */
    public void setZoomingEnabled(final boolean zoomingEnabled) {
        enqueueOnViewsCreated(views -> views.documentView.setZoomingEnabled(zoomingEnabled));
    }

    /**
     * Acts immediately and does nothing without a loading view, unlike hideProgressBar(), which is
     * queued.
     */
    public void showProgressBar() {
        if (loadingView != null) {
            loadingView.showLoadingProgressBar();
            // Give the progress bar a fixed id so it can be identified.
            View progressBar = loadingView.getProgressBar();
            if (progressBar != null) {
                progressBar.setId(R.id.pspdf__fragment_progressbar);
            }
        }
    }

    /**
     * Wraps the given {@link OnDocumentViewReadyRunnable} in another runnable which then gets
     * added
     * to our lazyReadyDocumentView holder to be executed once the document view has been laid out.
     */
    public void enqueueOnDocumentViewReady(@NonNull final OnDocumentViewReadyRunnable onReadyRunnable, boolean skipAnimations) {
        // Runs immediately if the view is already laid out; otherwise it is held until the holder
        // is notified.
        lazyReadyDocumentView.execute(documentView -> onReadyRunnable.run(documentView), skipAnimations);
    }

    /**
     * Delays execution of given {@link PdfFragmentViewCoordinator.OnViewsCreatedRunnable} until the views have been created
     * and are ready for view updates.
     */
    public void enqueueOnViewsCreated(@NonNull final OnViewsCreatedRunnable onViewsCreatedRunnable, boolean skipAnimations) {
        // Queued until prepareFragmentContents() succeeds. Nothing runs if preparation fails or
        // the views are destroyed first.
        lazyCoordinatedViews.execute(onViewsCreatedRunnable::run, skipAnimations);
    }

    /**
     * @see #getDocumentView()
     */
    @Nullable
    public synchronized DocumentView getDocumentView(boolean initialized) {
        // If documentView is not set and we want to be initialized, call prepareFragmentContents.
        if (documentView == null && initialized) {
            prepareFragmentContents();
        }

        // The returned view may still be unconfigured while preparation is pending.
        return documentView;
    }

    /**
     * Receives the document view once it has been laid out.
     */
    public interface OnDocumentViewReadyRunnable {
        void run(@NonNull DocumentView view);
    }

    /**
     * Receives the coordinated views once background preparation has succeeded.
     */
    public interface OnViewsCreatedRunnable {
        void run(@NonNull CoordinatedViews views);
    }

    /**
     * Created only after background preparation succeeds. The error and password views are built
     * lazily and attached only when shown.
     */
    public static class CoordinatedViews {

        @NonNull public final FrameLayout rootLayout;
        @NonNull public final DocumentView documentView;

        @Nullable private View errorView;
        @Nullable private PdfPasswordView passwordView;

        /**
         * Create a new container instance for fragment views.
         *
         * @param rootLayout   the {@link FrameLayout} that is the root of the fragment content.
         * @param documentView the fragment's active {@link DocumentView}.
         */
        public CoordinatedViews(@NonNull FrameLayout rootLayout, @NonNull DocumentView documentView) {
            this.rootLayout = rootLayout;
            this.documentView = documentView;
        }

        /**
         * Returns the error view, creating it on first access.
         */
        @NonNull
        public View getErrorView() {
            if (errorView == null) {
                // Inflated with rootLayout for its layout params but left unattached until
                // setErrorViewVisible(true).
                errorView = LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.pspdf__pdf_fragment_error_view, rootLayout, false);
                errorView.setVisibility(View.GONE);
            }
            return errorView;
        }

        /**
         * Returns the password view, creating it on first access.
         */
        @NonNull
        public PdfPasswordView getPasswordView() {
            if (passwordView == null) {
                passwordView = new PdfPasswordView(rootLayout.getContext());
                passwordView.setId(R.id.pspdf__fragment_password_view);
                // Wraps its content and is centered inside the root FrameLayout.
                passwordView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                passwordView.setVisibility(View.GONE);
            }
            return passwordView;
        }

        /**
         * @return true if the error view was created and made visible.
         */
        public boolean isErrorViewVisible() {
            // False when the view was never created.
            return errorView != null && errorView.getVisibility() == View.VISIBLE;
        }

        /**
         * @return true if the password view was created and made visible.
         */
        public boolean isPasswordViewVisible() {
            // False when the view was never created.
            return passwordView != null && passwordView.getVisibility() == View.VISIBLE;
        }
    }

}
