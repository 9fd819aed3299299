/*
 * Hides and shows the status and navigation bars of one activity's window by setting system UI
 * visibility flags, and reports visibility changes to an ImmersiveModeListener.
 * setImmersiveModeEnabled sets window flags and registers this object for visibility callbacks.
 * After that, enterImmersiveMode hides the bars and leaveImmersiveMode shows them, and both do
 * nothing while the mode is disabled. Callers can hold SystemUiVisibleLock tokens to keep the bars
 * shown: any outstanding lock blocks a non-forced enter. When bars would be re-hidden, the
 * listener's isUserInterfaceVisible answer decides whether they actually are.
 */
package com.pspdfkit.internal.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.utilities.ImmersiveModeUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A wrapper for Android's Immersive Mode.
 */
public class ImmersiveModeManager implements View.OnSystemUiVisibilityChangeListener {

    /**
     * onEnter and onLeave follow the hide-navigation bit that the system reports.
     * isUserInterfaceVisible is checked by lockSystemUiVisible and restoreImmersiveMode before
     * they change the bars.
     */
    public interface ImmersiveModeListener {

        void onEnterImmersiveMode();

        void onLeaveImmersiveMode();

        boolean isUserInterfaceVisible();
    }

    /**
     * An empty token that matters only by identity. It uses Object equality in the set, so every
     * instance counts as a separate lock.
     */
    public static class SystemUiVisibleLock {
    }

    @NonNull
    private final Activity activity;

    @NonNull
    private final ImmersiveModeListener listener;

    /**
     * When non-null, this view slides up by its own height on enter and back down on leave.
     */
    @Nullable
    private View statusBarTintView;

    private boolean isImmersiveModeEnabled;

    /**
     * The bars are kept visible while this set is non-empty. It is emptied by
     * restoreImmersiveMode(true) and by any enterImmersiveMode call that passes its lock check.
     */
    private final Set<SystemUiVisibleLock> systemUiVisibleLocks = new HashSet<>();

    public ImmersiveModeManager(@NonNull final Activity activity, @NonNull final ImmersiveModeListener immersiveModeListener) {
        this.activity = activity;
        listener = immersiveModeListener;
    }

    private boolean isForceSystemUiVisible() {
        return !systemUiVisibleLocks.isEmpty();
    }

    private void setSystemUiVisibility(int other) {
        // The three layout flags are always ORed in, so content stays laid out behind the bars and
        // does not resize when the bars hide or show.
        activity.getWindow().getDecorView().setSystemUiVisibility(other | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void enterImmersiveMode() {
        // A non-forced enter, so any held lock keeps the bars visible.
        enterImmersiveMode(false);
    }

    public boolean isImmersiveModeEnabled() {
        return isImmersiveModeEnabled;
    }

    public boolean isSystemUiFullscreen() {
        return ImmersiveModeUtils.isSystemUiFullscreen(activity);
    }

    /**
     * Show the system UI (for example after a touch event).
     */
    public void leaveImmersiveMode() {
        if (!isImmersiveModeEnabled) {
            return;
        }

        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        if (statusBarTintView != null) {
            // For example, a tint view 60 px tall animates translationY from -60 to 0 over 250 ms
            // with deceleration.
            final float statusBarAnimOffset = -statusBarTintView.getHeight();
            final ObjectAnimator statusBarAnim = ObjectAnimator.ofFloat(statusBarTintView, "translationY", statusBarAnimOffset, 0.f);
            statusBarAnim.setDuration(250);
            statusBarAnim.setInterpolator(new DecelerateInterpolator(1.5f));
            statusBarAnim.start();
        }
    }

    @NonNull
    public SystemUiVisibleLock lockSystemUiVisible() {
        final SystemUiVisibleLock lock = new SystemUiVisibleLock();
        systemUiVisibleLocks.add(lock);

        // The bars are revealed only when the app's own UI is hidden; otherwise the lock is just
        // recorded.
        if (!listener.isUserInterfaceVisible()) {
            leaveImmersiveMode();
        }

        return lock;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // If the system reports that the navigation bar is hidden, the listener is told that
        // immersive mode was entered; any other report counts as leaving it.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            listener.onEnterImmersiveMode();
        } else {
            listener.onLeaveImmersiveMode();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Regaining window focus tries to re-hide the bars, unless a lock is held or the app
            // UI is visible.
            restoreImmersiveMode(false);
        }
    }

    public void restoreImmersiveMode(boolean force) {
        if (force) {
            // Forcing drops every lock first. The method can still return early afterwards,
            // because the visible-UI check runs next.
            systemUiVisibleLocks.clear();
        }

        if (listener.isUserInterfaceVisible()) {
            return;
        }

        enterImmersiveMode(force);
    }

    public boolean setImmersiveModeEnabled(boolean enabled) {
        // On API 24 and above in multi-window mode, the request is overridden to disabled, so the
        // return value can differ from the argument.
        if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
            // Immersive mode is disabled in multi-window mode.
            isImmersiveModeEnabled = false;
        } else {
            isImmersiveModeEnabled = enabled;
        }

        if (isImmersiveModeEnabled) {
            int addFlags = 0;
            // Phones in landscape get no translucent navigation flag; tablets, and phones in
            // portrait, do.
            if (!DeviceUtils.isTablet(activity) && DeviceUtils.isLandscape(activity)) {
                // On phones in landscape, the navigation bar is not made translucent.
            } else {
                addFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int layoutMode;

                // Portrait lets content extend into short-edge cutouts; landscape keeps content
                // out of the cutout.
                if (!DeviceUtils.isLandscape(activity)) {
                    layoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                } else {
                    layoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                }

                CutoutModeUtils.setLayoutInDisplayCutoutMode(activity.getWindow().getAttributes(), layoutMode);
            }
            activity.getWindow().addFlags(addFlags);

            // Passing 0 applies only the layout flags, so the bars start out visible once the mode
            // is enabled.
            setSystemUiVisibility(0);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        } else {
            // Disabling clears translucency and fullscreen, shows the bars plainly, and
            // unregisters the visibility callback.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

        return isImmersiveModeEnabled;
    }

    public void setTranslucentNavigationBar(boolean translucentNavigationBar) {
        // Does nothing unless the mode is enabled, and applies the same phone-landscape exclusion
        // as setImmersiveModeEnabled.
        if (!isImmersiveModeEnabled) {
            return;
        }

        if (translucentNavigationBar) {
            if (DeviceUtils.isTablet(activity) || !DeviceUtils.isLandscape(activity)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void unlockSystemUiVisible(@NonNull SystemUiVisibleLock systemUiVisibleLock) {
        // Removing a lock that is not held changes nothing. The restore is non-forced, so any
        // remaining locks still keep the bars visible.
        systemUiVisibleLocks.remove(systemUiVisibleLock);

        restoreImmersiveMode(false);
    }

    /**
     * Hide the system UI (i.e. Status bar, Nav bar).
     */
    public void enterImmersiveMode(boolean force) {
        // The lock check runs before the enabled check, so a call that passes it clears all locks
        // even when immersive mode is disabled.
        if (!force && isForceSystemUiVisible()) {
            return;
        }

        systemUiVisibleLocks.clear();

        if (!isImmersiveModeEnabled) {
            return;
        }

        // IMMERSIVE together with HIDE_NAVIGATION lets a swipe from the edge bring the bars back,
        // and that change reaches onSystemUiVisibilityChange.
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        setSystemUiVisibility(flags);

        if (statusBarTintView != null) {
            final float statusBarAnimOffset = -statusBarTintView.getHeight();
            // This is the reverse of the leave animation: from 0 to minus the view's height over
            // 250 ms, accelerating.
            final ObjectAnimator statusBarAnim = ObjectAnimator.ofFloat(statusBarTintView, "translationY", 0.f, statusBarAnimOffset);
            statusBarAnim.setDuration(250);
            statusBarAnim.setInterpolator(new AccelerateInterpolator(1.5f));
            statusBarAnim.start();
        }
    }
}
