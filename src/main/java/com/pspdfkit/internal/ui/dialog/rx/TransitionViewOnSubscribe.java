/*
 * Drives a horizontal slide-and-fade of one View as an RxJava Completable source. ENTER_NONE and
 * EXIT_NONE apply the final state at once and complete. The four sliding types place the view at a
 * start translation and alpha, then animate to the end values over durationMs on a decelerating
 * curve. They complete from the animator's end action, and exit types set the view GONE at that
 * point.
 */
package com.pspdfkit.internal.ui.dialog.rx;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

public class TransitionViewOnSubscribe implements CompletableOnSubscribe {

    public enum TransitionType {
        ENTER_NONE,
        EXIT_NONE,
        ENTER_FROM_RIGHT,
        ENTER_FROM_LEFT,
        EXIT_TO_LEFT,
        EXIT_TO_RIGHT
    }

    @NonNull private final View view;
    @NonNull private final TransitionType transitionType;
    private final long durationMs;
    /**
     * Off-screen horizontal offset in pixels; the left-hand types use its negation.
     */
    private final float translationPx;
    @NonNull private final Interpolator interpolator = new DecelerateInterpolator();

    public TransitionViewOnSubscribe(
        @NonNull View view,
        @NonNull TransitionType transitionType,
        long durationMs,
        float translationPx
    ) {
        this.view = view;
        this.transitionType = transitionType;
        this.durationMs = durationMs;
        this.translationPx = translationPx;
    }

    @Override
    public void subscribe(final CompletableEmitter emitter) throws Exception {
        // The instant types skip the animator and complete synchronously; ENTER_NONE also resets
        // any translation and alpha that an earlier slide left behind.
        if (transitionType == TransitionType.ENTER_NONE) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(0.0f);
            view.setAlpha(1.0f);

            emitter.onComplete();
            return;
        } else if (transitionType == TransitionType.EXIT_NONE) {
            view.setVisibility(View.GONE);

            emitter.onComplete();
            return;
        }

        // The first pass sets the start state. Entering types begin offset and transparent:
        // ENTER_FROM_LEFT with translationPx 200 starts at x = -200 and alpha 0. Exit types start
        // at rest, with x 0 and alpha 1.
        float u = 0.0f;
        float v = 1.0f;
        switch (transitionType) {
            case ENTER_FROM_LEFT:
                u = -translationPx;
                v = 0.0f;
                break;
            case ENTER_FROM_RIGHT:
                u = translationPx;
                v = 0.0f;
                break;
        }
        view.setTranslationX(u);
        view.setAlpha(v);

        // The second pass sets the end state. Exit types finish offset and transparent, and enter
        // types finish at x 0 and alpha 1.
        u = 0.0f;
        v = 1.0f;
        switch (transitionType) {
            case EXIT_TO_LEFT:
                u = -translationPx;
                v = 0.0f;
                break;
            case EXIT_TO_RIGHT:
                u = translationPx;
                v = 0.0f;
                break;
        }

        // Only the two sliding enter types can reach here besides the two exits, so anything not
        // shown up front is an exit and is hidden in the end action.
        final boolean showOnEnter =
            transitionType == TransitionType.ENTER_FROM_LEFT ||
                transitionType == TransitionType.ENTER_FROM_RIGHT;
        if (showOnEnter) {
            view.setVisibility(View.VISIBLE);
        }
        ViewCompat.animate(view)
            .translationX(u)
            .alpha(v)
            .setInterpolator(interpolator)
            .setDuration(durationMs)
            .withEndAction(() -> {
                if (!showOnEnter) {
                    view.setVisibility(View.GONE);
                }
                emitter.onComplete();
            });
    }
}
