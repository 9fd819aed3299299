/*
 * Shows an annotation whose backing resource may be an Instant asset, drawing a spinner while the
 * asset downloads and a cross glyph when it is missing or failed. refreshAnnotationResource reads
 * the resource's load state, subscribes this view as a listener and schedules the matching
 * indicator after a short delay. Download callbacks move to the main thread and then either
 * reschedule an indicator or refresh the view. A rendered bitmap for a loaded or non-asset
 * resource unsubscribes the view and clears any pending or visible indicator. At most one delayed
 * UI-state update is pending at a time.
 */
package com.pspdfkit.instant.internal.views.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.res.ResourcesCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.annotations.resources.InstantAssetAnnotationResource;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView;

public class InstantAssetAnnotationView extends RenderedAnnotationView implements InstantAssetAnnotationResource.OnAssetLoadedListener {
    /** Delay before the loading or error UI state is applied. */
    private static final int UI_STATE_UPDATE_DELAY_MS = 300;
    /**
     * Converted to pixels when the error view is created.
     */
    private static final int ERROR_TEXT_SIZE_DP = 24;
    /**
     * Resolved once from the theme, falling back to white, and painted only while an indicator is
     * visible.
     */
    @ColorInt private final int statusBackgroundColor;
    /**
     * The indicator views are created on their first show and reused afterwards by toggling their
     * visibility between VISIBLE and GONE.
     */
    @Nullable private ProgressBar progressBar;
    @Nullable private TextView errorView;
    /** Annotation resource instance is only present if the annotation's resource is an {@link InstantAssetAnnotationResource}. */
    @Nullable private InstantAssetAnnotationResource annotationResource;
    /**
     * The single pending delayed update, kept so it can be removed before it is replaced, when a
     * bitmap arrives, or on recycle.
     */
    @Nullable private Runnable updateUiStateRunnable;

    public InstantAssetAnnotationView(
            @NonNull final Context context,
            @NonNull final PdfConfiguration configuration,
            @NonNull final PdfDocument document
    ) {
        super(context, configuration, document);

        statusBackgroundColor = ThemeUtils.getThemeColor(
                getContext(),
                R.attr.pspdf__backgroundColor,
                R.color.pspdf__color_white
        );
    }

    @Override
    @UiThread
    public void onRenderedBitmapReady(@NonNull final Bitmap bitmap) {
        // A bitmap rendered while the asset is still downloading or has failed is ignored, so the
        // superclass never displays it and the indicator stays.
        if (annotationResource == null || annotationResource.isLoaded()) {
            super.onRenderedBitmapReady(bitmap);

            // Hide the loading UI if the bitmap is valid.
            if (annotationResource != null) {
                // Remove listener as we have a valid asset we'd like to stop receiving updates about.
                annotationResource.removeOnResourceLoadedListener(InstantAssetAnnotationView.this);
            }
            // Without this, a showProgressBar posted just before the bitmap arrived would still
            // fire up to 300 ms later and cover the rendered result.
            removeScheduledUiStateUpdate();
            hideProgressBar();
            hideErrorView();
        }
    }

    @Override
    public void recycle() {
        // Dropping the resource reference makes later download callbacks, which check it for null,
        // do nothing for a recycled view.
        super.recycle();

        if (annotationResource != null) {
            annotationResource.removeOnResourceLoadedListener(this);
            annotationResource = null;
        }

        removeScheduledUiStateUpdate();
        hideProgressBar();
        hideErrorView();
    }

    @Override
    public void refresh() {
        // The resource and its load state are re-read before the superclass refresh runs.
        refreshAnnotationResource();

        super.refresh();
    }

    @Override
    public void setAnnotation(@NonNull final Annotation annotation) {
        // An equal annotation keeps the current resource and its listener registration untouched.
        if (annotation.equals(getAnnotation())) {
            return;
        }

        super.setAnnotation(annotation);

        // We need to obtain a new annotation resource as a new annotation has been set.
        refreshAnnotationResource();
    }

    private void refreshAnnotationResource() {
        final Annotation annotation = getAnnotation();

        if (annotation == null) {
            return;
        }

        final AnnotationResource backingResource = annotation.getInternal().getAnnotationResource();

        // Only asset resources need a loading or error state.
        if (backingResource instanceof InstantAssetAnnotationResource) {
            annotationResource = ((InstantAssetAnnotationResource) backingResource);

            // A loaded state falls through to default, so no listener is added and no indicator is
            // scheduled.
            switch (annotationResource.getAssetLoadState()) {
                case DOWNLOADING:
                    // Currently an asset is downloading, we show the appropriate indicator to the user.
                    annotationResource.addOnResourceLoadedListener(InstantAssetAnnotationView.this);
                    updateUiStateDelayed(this::showProgressBar);
                    break;
                case ERROR:
                case NOT_LOADED:
                    // The asset is missing or failed to download, we show the error indicator to the user.
                    annotationResource.addOnResourceLoadedListener(InstantAssetAnnotationView.this);
                    updateUiStateDelayed(this::showErrorView);
                    break;
                default:
                    break;
            }
        }
    }

    private void showProgressBar() {
        // The two indicators exclude each other, so showing one first hides the other.
        hideErrorView();

        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            addView(progressBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            ));
        } else {
            progressBar.setVisibility(VISIBLE);
        }

        // Every show and hide recomputes the background from the indicators that are now visible.
        refreshBackgroundColor();
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }

        refreshBackgroundColor();
    }

    private void showErrorView() {
        hideProgressBar();

        if (errorView == null) {
            errorView = new TextView(getContext());
            // Use a cross character and gray color for that.
            errorView.setText("\u2715");
            errorView.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.darker_gray, null));
            // The size is already in pixels, so it is passed with the pixel unit to avoid a second
            // density scaling.
            errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(getContext(), ERROR_TEXT_SIZE_DP));
            errorView.setGravity(Gravity.CENTER);

            addView(errorView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            ));
        } else {
            errorView.setVisibility(VISIBLE);
        }

        refreshBackgroundColor();
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }

        refreshBackgroundColor();
    }

    private void updateUiStateDelayed(@NonNull final Runnable runnable) {
        // Only the latest requested state survives. For example, if a download starts and then
        // fails within 300 ms, the progress update is removed and the error view appears 300 ms
        // after the failure.
        removeScheduledUiStateUpdate();
        updateUiStateRunnable = runnable;
        // Runs on the UI thread through the view's own queue. If a bitmap or recycle cancels it
        // within 300 ms, no indicator ever appears.
        postDelayed(runnable, UI_STATE_UPDATE_DELAY_MS);
    }

    private void removeScheduledUiStateUpdate() {
        if (updateUiStateRunnable != null) {
            removeCallbacks(updateUiStateRunnable);
            updateUiStateRunnable = null;
        }
    }

    private void refreshBackgroundColor() {
        // Because && binds tighter than ||, this is true when either indicator exists and is
        // visible.
        final boolean shouldSetStatusBackgroundColor = errorView != null && errorView.getVisibility() == VISIBLE || progressBar != null && progressBar.getVisibility() == VISIBLE;

        if (shouldSetStatusBackgroundColor) {
            setBackgroundColor(statusBackgroundColor);
        } else {
            // Removes any background drawable, not only the status color.
            setBackground(null);
        }
    }

    @Override
    public void onAssetDownloadStarted(@NonNull final InstantAssetAnnotationResource annotationResource) {
        // The view and its pending runnable are touched only on the main thread. The null check
        // skips views that have been recycled since they subscribed.
        Modules.getThreading().runOnTheMainThread(() -> {
            if (this.annotationResource != null) {
                updateUiStateDelayed(this::showProgressBar);
            }
        });
    }

    @Override
    public void onAssetDownloadFinished(@NonNull final InstantAssetAnnotationResource annotationResource) {
        Modules.getThreading().runOnTheMainThread(() -> {
            if (this.annotationResource != null) {
                // Unsubscribes before refresh, which re-reads the state and subscribes again only
                // if the asset is still not loaded.
                this.annotationResource.removeOnResourceLoadedListener(this);
                refresh();
            }
        });
    }

    @Override
    public void onAssetDownloadFailed(@NonNull final InstantAssetAnnotationResource annotationResource, @NonNull final InstantException exception) {
        Modules.getThreading().runOnTheMainThread(() -> {
            if (this.annotationResource != null) {
                // Replaces any pending progress update with the error indicator.
                updateUiStateDelayed(this::showErrorView);
            }
        });
    }
}
