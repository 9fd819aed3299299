/*
 * Wraps a scale-in or scale-out animation of one View as an RxJava Completable source. Each
 * subscription makes the view visible and animates both scale axes between 0 and 1 with a
 * ViewPropertyAnimatorCompat. It signals completion from the animator's end action. For SCALE_DOWN
 * the view is hidden first (INVISIBLE or GONE, per the flag), so downstream operators see its
 * final visibility.
 */
package com.pspdfkit.internal.ui.dialog.rx;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

public class ScaleViewOnSubscribe implements CompletableOnSubscribe {

    public enum ScaleType {
        SCALE_DOWN,
        SCALE_UP
    }

    /**
     * When true, a finished scale-down leaves the view INVISIBLE, still taking layout space,
     * instead of GONE; scale-up ignores it.
     */
    private final boolean invisible;
    @NonNull private final View view;
    @NonNull private final ScaleType scaleType;
    /**
     * Scale-up accelerates and scale-down decelerates; both interpolators belong to the instance
     * and are reused on every subscription.
     */
    @NonNull private final Interpolator scaleUpInterpolator = new AccelerateInterpolator();
    @NonNull private final Interpolator scaleDownInterpolator = new DecelerateInterpolator();
    private final long durationMs;

    /**
     * The invisible flag defaults to false, so a scale-down ends with the view GONE.
     */
    public ScaleViewOnSubscribe(@NonNull View view, @NonNull ScaleType scaleType, long durationMs) {
        this.view = view;
        this.scaleType = scaleType;
        this.durationMs = durationMs;
        this.invisible = false;
    }

    public ScaleViewOnSubscribe(@NonNull View view, @NonNull ScaleType scaleType, long durationMs, boolean invisible) {
        this.view = view;
        this.scaleType = scaleType;
        this.durationMs = durationMs;
        this.invisible = invisible;
    }

    @Override
    public void subscribe(@NonNull CompletableEmitter emitter) {
        view.setVisibility(View.VISIBLE);
        // SCALE_DOWN runs from 1 to 0, and SCALE_UP runs from 0 to 1.
        final float startScale = scaleType == ScaleType.SCALE_DOWN ? 1f : 0f;
        final float stopScale = scaleType == ScaleType.SCALE_DOWN ? 0f : 1f;
        // Already at the target scale: complete without animating.
        if (view.getScaleX() == stopScale && view.getScaleY() == stopScale) {
            if (scaleType == ScaleType.SCALE_DOWN) {
                view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
            }
            emitter.onComplete();
            return;
        }
        // Snaps to the start scale so the full range is animated: a SCALE_UP on a view at 0.5
        // first jumps to 0 and then grows to 1.
        view.setScaleX(startScale);
        view.setScaleY(startScale);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view)
            .scaleX(stopScale)
            .scaleY(stopScale)
            .setDuration(durationMs);
        final Interpolator interpolator =
            scaleType == ScaleType.SCALE_DOWN ? scaleDownInterpolator : scaleUpInterpolator;
        // Completion is signalled only here, after the animation has finished and any scale-down
        // visibility change has been applied.
        animator.setInterpolator(interpolator).withEndAction(() -> {
            if (scaleType == ScaleType.SCALE_DOWN) {
                view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
            }
            emitter.onComplete();
        });
    }
}
