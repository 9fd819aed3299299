/*
 * Works out the navigation bar size in pixels for an activity. On API 23 and up, when the root
 * window insets are available, it reads stable insets: the bottom inset when the bar sits at the
 * bottom or gesture navigation is detected, otherwise the larger side inset. Without insets it
 * looks up a framework dimension chosen by orientation and smallest width, and falls back to the
 * library's own dimension when that lookup yields 0.
 */
package com.pspdfkit.internal.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pspdfkit.R;

/**
 * Simple helper class that contains logic for determining navigation bar height.
 */
public final class NavigationBarUtils {

    /**
     * getIdentifier returns 0 for an unknown name in the android package, so 0 here means the
     * dimension was not found.
     */
    private static int getDimensionPixelSize(Context context, String key) {
        int resourceId = context.getResources().getIdentifier(key, "dimen", "android");
        if (resourceId != 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRootWindowInsets gives null while the decor view is not attached, which leads to
            // the resource lookup below.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                boolean hasGestureNavExcludedInsets = false;
                // A positive bottom mandatory gesture inset (API 29 and up) counts as gesture
                // navigation, so the bottom inset is used even in landscape on a phone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && insets.getMandatorySystemGestureInsets().bottom > 0) {
                    hasGestureNavExcludedInsets = true;
                }
                boolean hidesSoftwareButtonsWithGestureNav = hasGestureNavExcludedInsets;
                if (isNavigationBarOnBottom(activity) || hidesSoftwareButtonsWithGestureNav) {
                    return insets.getStableInsetBottom();
                }
                // The bar is on a side here, and either side may hold it, so the larger of the two
                // is taken.
                return Math.max(insets.getStableInsetLeft(), insets.getStableInsetRight());
            }
        }
        String key = "navigation_bar_height";
        // In landscape, screens of 600dp or more keep the bar at the bottom and use its landscape
        // height, while smaller screens put it on the side and use its width.
        if (DeviceUtils.isLandscape(activity)) {
            if (getSmallestWidthDp(activity) >= 600.0f) {
                key = "navigation_bar_height_landscape";
            } else {
                key = "navigation_bar_width";
            }
        }
        int h = getDimensionPixelSize(activity, key);
        if (h == 0) {
            return activity.getResources().getDimensionPixelSize(R.dimen.pspdf__navigation_bar_height);
        }
        return h;
    }

    /**
     * Return the dp value of the smallest screen size
     * <p>
     * Example: for a device that is 400dp wide and 800 dp high smallest screen dp width will be 400
     */
    public static float getSmallestWidthDp(Context context) {
        // For example, 1080 by 2340 real pixels at density 2.625 gives 1080 / 2.625 ≈ 411dp.
        // Without a WindowManager this returns 0, so isNavigationBarOnBottom then depends only on
        // orientation.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        float smallestWidth = 0.0f;
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            float smallestScreenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            smallestWidth = smallestScreenSize / metrics.density;
        }
        return smallestWidth;
    }

    /**
     * Return true if the navigation bar is at the bottom of the screen.
     */
    public static boolean isNavigationBarOnBottom(Context context) {
        return (getSmallestWidthDp(context) >= 600.0f || !DeviceUtils.isLandscape(context));
    }
}
