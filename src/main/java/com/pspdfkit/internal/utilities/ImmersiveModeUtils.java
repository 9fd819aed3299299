/*
 * Reads system-window insets and system UI visibility bits from an Activity's decor view, and
 * forwards system-UI lock and immersive-mode calls to an ImmersiveModeManager looked up through
 * activity services. The size helpers return 0 when the matching visibility bit is set and measure
 * insets otherwise. The status bar height prefers stable insets and falls back to current root
 * insets, which in turn fall back to the visible display frame.
 */
package com.pspdfkit.internal.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.ui.ImmersiveModeManager;

public class ImmersiveModeUtils {
    @Nullable
    public static ImmersiveModeManager getImmersiveModeManager(@NonNull Context context) {
        // The context may not resolve to an Activity; null then flows to every manager-based
        // method below, which each treat it as a no-op.
        Activity activity = ViewUtils.getActivity(context);
        if (activity != null) {
            return Modules.getActivityServices().getService(activity, ImmersiveModeManager.class);
        }
        return null;
    }

    public static int getNavigationBarSize(@NonNull Activity activity) {
        if (isNavigationBarVisible(activity)) {
            return NavigationBarUtils.getNavigationBarHeight(activity);
        }
        return 0;
    }

    @NonNull
    public static Rect getRootWindowInsets(@NonNull Activity activity) {
        WindowInsets rootWindowInsets;
        Rect rect;
        View decorView = activity.getWindow().getDecorView();
        // Root insets are only read on API 23 and above, and may still be null there; both cases
        // go to the fallback.
        if (Build.VERSION.SDK_INT >= 23 && (rootWindowInsets = decorView.getRootWindowInsets()) != null) {
            rect = new Rect(rootWindowInsets.getSystemWindowInsetLeft(), rootWindowInsets.getSystemWindowInsetTop(), rootWindowInsets.getSystemWindowInsetRight(), rootWindowInsets.getSystemWindowInsetBottom());
        } else {
            rect = null;
        }
        if (rect == null) {
            // Fall back to the visible display frame when root insets are unavailable.
            int width = decorView.getWidth();
            int height = decorView.getHeight();
            rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            // Turns the visible frame into insets: left and top stay as offsets, while right and
            // bottom become the gap between frame edge and view edge. Example: a 1080x1920 view
            // with frame (0,63,1080,1794) gives (0,63,0,126). The max with 0 stops negative insets
            // when the view is smaller than the frame, such as width 0 before layout.
            rect.set(rect.left, rect.top, Math.max(0, width - rect.right), Math.max(0, height - rect.bottom));
        }
        return rect;
    }

    @Nullable
    private static Rect getStableRootWindowInsets(@NonNull Activity activity) {
        // Null below API 23 or when insets are missing, so the caller picks its own fallback.
        if (Build.VERSION.SDK_INT >= 23) {
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                return new Rect(rootWindowInsets.getStableInsetLeft(), rootWindowInsets.getStableInsetTop(), rootWindowInsets.getStableInsetRight(), rootWindowInsets.getStableInsetBottom());
            }
            return null;
        }
        return null;
    }

    public static int getStatusBarHeight(@NonNull Activity activity) {
        if (isStatusBarVisible(activity)) {
            return getStatusBarStableHeight(activity);
        }
        return 0;
    }

    public static int getStatusBarStableHeight(@NonNull Activity activity) {
        // Stable insets keep the status bar height even while the bar is hidden; the fallback
        // reports current insets instead.
        Rect stableRootWindowInsets = getStableRootWindowInsets(activity);
        if (stableRootWindowInsets == null) {
            stableRootWindowInsets = getRootWindowInsets(activity);
        }
        return Math.max(0, stableRootWindowInsets.top);
    }

    private static int getSystemUiVisibility(@NonNull Activity activity) {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    public static boolean isNavigationBarVisible(@NonNull Activity activity) {
        return (getSystemUiVisibility(activity) & 2) == 0;
    }

    public static boolean isStatusBarVisible(@NonNull Activity activity) {
        return (getSystemUiVisibility(activity) & 4) == 0;
    }

    public static boolean isSystemUiFullscreen(@NonNull Activity activity) {
        // Mask 6 combines bits 2 and 4, so this is true whenever either check above would report
        // its bar hidden.
        return (getSystemUiVisibility(activity) & 6) != 0;
    }

    @Nullable
    @UiThread
    public static ImmersiveModeManager.SystemUiVisibleLock lockSystemUiVisible(@NonNull Context context, @Nullable ImmersiveModeManager.SystemUiVisibleLock systemUiVisibleLock) {
        ImmersiveModeManager immersiveModeManager = getImmersiveModeManager(context);
        if (immersiveModeManager != null) {
            // The new lock is taken before the old one is released, so the system UI is never left
            // unlocked in between; callers should keep the returned lock in place of the one
            // passed in. Without a manager the passed lock is not released and null comes back.
            ImmersiveModeManager.SystemUiVisibleLock invoke = immersiveModeManager.lockSystemUiVisible();
            if (systemUiVisibleLock != null) {
                immersiveModeManager.unlockSystemUiVisible(systemUiVisibleLock);
            }
            return invoke;
        }
        return null;
    }

    @UiThread
    public static void restoreImmersiveMode(@NonNull Context context, boolean z) {
        ImmersiveModeManager immersiveModeManager = getImmersiveModeManager(context);
        if (immersiveModeManager != null) {
            immersiveModeManager.restoreImmersiveMode(z);
        }
    }

    @UiThread
    public static void unlockSystemUiVisible(@NonNull Context context, @NonNull ImmersiveModeManager.SystemUiVisibleLock systemUiVisibleLock) {
        ImmersiveModeManager immersiveModeManager = getImmersiveModeManager(context);
        if (immersiveModeManager != null) {
            // When no manager is found, the lock stays held.
            immersiveModeManager.unlockSystemUiVisible(systemUiVisibleLock);
        }
    }
}
