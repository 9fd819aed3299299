package com.pspdfkit.internal.views.page;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.DrawingUtils;

public class LoadingView extends LinearLayout {

    private static final int PROGRESS_BAR_MAX = 1000;

    @NonNull private final ProgressBar throbber;
    @Nullable private ProgressBar progressBar;

    @Nullable private Runnable changeVisibilityRunnable;

    public LoadingView(@NonNull Context context, @DrawableRes @Nullable Integer drawable, @ColorInt int backgroundColor, boolean invertColors, boolean nightMode) {
        super(context);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        // Inflate layout containing the throbber.
        View.inflate(getContext(), R.layout.pspdf__loading_view, this);

        // Load the throbber.
        //noinspection ConstantConditions.
        throbber = findViewById(R.id.pspdf__loading_progress_bar);

        if (drawable == null) {
            throbber.setVisibility(GONE);
            // Without a throbber there is nothing to show, so hide the whole view.
            setVisibility(GONE);
        } else if (!drawable.equals(PdfConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
            // The default drawable keeps the one from the layout, and only a custom drawable
            // replaces it.
            throbber.setIndeterminateDrawable(AppCompatResources.getDrawable(getContext(), drawable));
        }

        final Paint paint = new Paint();
        paint.setColor(DrawingUtils.transformColor(backgroundColor, nightMode, invertColors));
        setBackgroundColor(paint.getColor());
    }

    /**
     * Hides this loading view.
     */
    public void hide() {
        // Cancels a pending delayed show so that it cannot make the view visible after this hide.
        removeCallbacks(changeVisibilityRunnable);
        setVisibility(GONE);
    }

    /**
     * Make view visible with a delay. If the view is hidden before the delay passes, this call will have no effect.
     *
     * @param delayInMilliseconds time in milliseconds by which you want to delay the view's visibility mutation. A value of 0 shows the view immediately.
     */
    public void show(int delayInMilliseconds) {
        // Cancels any pending delayed show so that only the latest call decides when the view
        // appears.
        removeCallbacks(changeVisibilityRunnable);
        changeVisibilityRunnable = () -> setVisibility(VISIBLE);
        if (delayInMilliseconds == 0) {
            // A zero delay runs synchronously instead of waiting for the next message loop pass.
            changeVisibilityRunnable.run();
        } else {
            postDelayed(changeVisibilityRunnable, delayInMilliseconds);
        }
    }

    /**
     * Shows this loading view.
     */
    public void show() {
        show(0);
    }

    /**
     * Returns true if the throbber is not gone.
     */
    public boolean hasThrobber() {
        return throbber.getVisibility() != GONE;
    }

    /**
     * @return The current loading progress of the view, or {@code 1.0} if no progress bar is available.
     */
    public double getLoadingProgress() {
        if (progressBar != null) {
            // Progress is held as an integer count out of PROGRESS_BAR_MAX. For example, a stored
            // 456 reads back as 0.456.
            return progressBar.getProgress() / (double) PROGRESS_BAR_MAX;
        }

        return 1.0;
    }

    /**
     * Set the loading progress that should be displayed.
     *
     * @param progress The loading progress to set. This is expected to be between {@code 0.0} and {@code 1.0}.
     */
    public void setLoadingProgress(double progress) {
        configureProgressBar();
        if (progressBar != null) {
            progressBar.setMax(PROGRESS_BAR_MAX);
            // The cast truncates, so 0.4567 becomes 456 and reads back as 0.456, not 0.457.
            progressBar.setProgress((int) (progress * PROGRESS_BAR_MAX));
        }
    }

    /**
     * Shows the loading progress bar and hides the throbber.
     */
    public void showLoadingProgressBar() {
        configureProgressBar();
        if (progressBar != null) {
            // The throbber is only scaled to zero, not set to GONE, so hasThrobber() stays true
            // and the scale reset below brings it back.
            ViewCompat.animate(throbber).scaleX(0).scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.setVisibility(VISIBLE);
            ViewCompat.animate(progressBar).scaleX(1).setInterpolator(new OvershootInterpolator());

            // Make view visible.
            setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the loading progress bar and shows the throbber again.
     */
    public void hideLoadingProgressBar() {
        if (progressBar != null) {
            throbber.setScaleX(1);
            throbber.setScaleY(1);
            // Resetting the scale to zero lets the next showLoadingProgressBar() animate scaleX up
            // from zero again.
            progressBar.setScaleX(0);
            progressBar.setVisibility(GONE);

            // In case the throbber is entirely hidden, let's make the container invisible.
            if (!hasThrobber()) {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Lazily instantiated {@link ProgressBar} used to display the loading progress, when progress is available.
     */
    @Nullable
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * @return The Loading View's {@link ProgressBar} used for drawing the Loading Throbber.
     */
    @NonNull
    public ProgressBar getThrobber() {
        return throbber;
    }

    /**
     * Makes sure we already have a progress bar configured and appended to the view hierarchy.
     */
    private void configureProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.pspdf__loading_view_progress, this, false);
            addView(progressBar);
        }
    }
}
