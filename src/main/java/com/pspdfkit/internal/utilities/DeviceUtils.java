package com.pspdfkit.internal.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityManagerCompat;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.jni.PSPDFKitNative;
import com.pspdfkit.utils.PdfLog;

public class DeviceUtils {

    private static final long   DEVICE_MEMORY_768MB = 768 * 1024 * 1024;
    private static final long   DEVICE_MEMORY_1GB   = 1024 * 1024 * 1024;
    /**
     * The 2L literal keeps this product in long arithmetic, since 2 * 1024^3 would overflow an
     * int. The 768MB and 1GB products still fit in an int.
     */
    private static final long   DEVICE_MEMORY_2GB   = 2L * 1024 * 1024 * 1024;
    private static final String LOG_TAG             = "PSPDF.DeviceUtils";

    /** Maximum heap size in MB below which the device counts as low on memory. */
    private static final int MIN_HEAP_SIZE_MB = 96;

    /**
     * isTablet returns true when the smallest screen side in dp is at or above this value.
     */
    private static final int TABLET_MIN_SMALLER_DIMENSION_SIZE_DP = 540;

    // Upper limits for the pixel count of low res renderings.
    // "Low" quality: ~1MPx
    private static final int LOW_RES_RENDER_LOW    = 1024 * 1024;
    // "Medium" quality: ~2.3MPx
    private static final int LOW_RES_RENDER_MEDIUM = 1536 * 1536;
    // "High" quality on XLarge screens: ~4.2MPx
    private static final int LOW_RES_RENDER_HIGH   = 2048 * 2048;
    // "Very low" quality: ~0.26MPx, used on devices with little memory or a single CPU core.
    private static final int LOW_RES_RENDER_VERY_LOW = 512 * 512;

    private static Integer optimalLowResRenderPixelCount;

    private static final String[] WEB_VIEW_PACKAGES = new String[] {
        "com.android.chrome",
        "com.google.android.webview",
        "com.android.webview",
    };

    @NonNull
    @UiThread
    public static WebView createWebView(@NonNull final Context context) {
        // The WebView is built on a context derived with an empty Configuration rather than on the
        // caller's context. The caller owns the instance and has to destroy it.
        return StrictModeUtils.ignoreStrictModeViolations(() -> new WebView(context.createConfigurationContext(new Configuration())));
    }

    /**
     * Returns total device RAM in bytes, or -1 when there is no ActivityManager. The -1 falls into
     * the lowest render tier and fails the 2GB overlay check.
     */
    private static long getDeviceMemory(@NonNull final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // If we aren't able to get the service, return -1 so the "very low" quality is used.
        if (activityManager != null) {
            final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        } else {
            return -1;
        }
    }

    /**
     * @return Maximum byte count that can be allocated by the vm.
     */
    public static long getMaximumHeapSize() {
        final Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory();
    }

    /**
     * Picks the low res pixel count from the device memory and CPU core count:
     * - 768MB or less, or a single core: "very low".
     * - Up to 1GB: at most "low".
     * - Up to 2GB: at most "medium".
     * - More than 2GB: at most "high" on XLarge screens, otherwise the full screen pixel count.
     */
    private static int getOptimalLowResBasedOnMemory(@NonNull final DisplayMetrics displayMetrics,
                                                     final long userDefinedMemBytes,
                                                     final boolean isXLarge) {
        int res = LOW_RES_RENDER_VERY_LOW;
        // The comparison is strict, so exactly 768MB, and the -1 from a missing ActivityManager,
        // both stay at "very low".
        if (userDefinedMemBytes > DEVICE_MEMORY_768MB) {
            final int numberOfCores = PSPDFKitNative.getNumberOfCPUCores();
            if (numberOfCores > 1) {
                if (userDefinedMemBytes <= DEVICE_MEMORY_1GB) {
                    // Each tier is capped by the screen pixel count. For a 1080x1920 screen
                    // (2,073,600 px), 1.5GB of memory gives min(2,073,600, 2,359,296) = 2,073,600,
                    // while 1GB gives 1,048,576.
                    res = Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_LOW);
                } else if (userDefinedMemBytes <= DEVICE_MEMORY_2GB) {
                    res = Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_MEDIUM);
                } else if (isXLarge) {
                    res = Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_HIGH);
                } else {
                    res = displayMetrics.widthPixels * displayMetrics.heightPixels;
                }
            }
        }
        return res;
    }

    public static int getOptimalLowResRenderPixelCount(@NonNull final Context context) {
        // Return cached value if we have one to save some computing time.
        if (optimalLowResRenderPixelCount != null) {
            return optimalLowResRenderPixelCount;
        }

        final long maxMemory = getDeviceMemory(context);
        final boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        optimalLowResRenderPixelCount = getOptimalLowResBasedOnMemory(context.getResources().getDisplayMetrics(), maxMemory, isXLarge);

        return optimalLowResRenderPixelCount;
    }

    public static String[] getSupportedABIs() {
        return Build.SUPPORTED_ABIS;
    }

    public static boolean hasPackageName(@NonNull PackageManager packageManager, @NonNull String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Returns true only when the package is installed and enabled. An unknown package name
            // yields false instead of throwing.
            return packageInfo != null && packageInfo.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static boolean hasRequestedLargeHeap(@NonNull final Context appContext) {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    private static boolean hasRoomForDoublePageMode(@NonNull final Context context) {
        return isLandscape(context) && isTablet(context);
    }

    /**
     * Checks whether there is enough space to show a dialog of a specific size on the current screen.
     * @param resources the resources where to read the display sizes.
     * @param widthResId the resource with the width
     * @param heightResId the resource with the height
     * @return true if there is enough space for the dialog to fit in the screen without scrolling.
     */
    public static boolean hasSpaceForDialog(
        @NonNull Resources resources, @DimenRes final int widthResId, @DimenRes final int heightResId
    ) {
        final int dialogWidthPx = (int) resources.getDimension(widthResId);
        final int dialogHeightPx = (int) resources.getDimension(heightResId);
        final float dialogPaddingMultiplier = 1.05f;

        final int width = resources.getDisplayMetrics().widthPixels;
        final float height = resources.getDisplayMetrics().heightPixels;
        // The 5% margin is checked against both screen sides for both dialog sides, so the dialog
        // must fit in either orientation. For example, a 600x400 px dialog needs a screen wider
        // and taller than 630 px.
        if (height > dialogHeightPx * dialogPaddingMultiplier
            && height > dialogWidthPx * dialogPaddingMultiplier
            && width > dialogWidthPx * dialogPaddingMultiplier
            && width > dialogHeightPx * dialogPaddingMultiplier) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDevelopmentBuild(@NonNull final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Get whether the device is at least the specified width based on the "smallest width" in density
     * independent pixels.
     *
     * @param context              The context to get the window manager from
     * @param baseSmallestWidthDip The base smallest width in density independent pixels.
     * @return If the device is at least that width
     */
    public static boolean isDeviceSmallestWidthBiggerOrEqual(@NonNull final Context context, final int baseSmallestWidthDip) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        final float scaledDensity = metrics.density;
        // Pixels are converted to dp and truncated: 1080 px at density 2.0 is 540 dp, which meets
        // the tablet threshold. This reads the default display's metrics, not the context's
        // configuration.
        final int smallestWidth = Math.min((int) (metrics.widthPixels / scaledDensity), (int) (metrics.heightPixels / scaledDensity));
        return smallestWidth >= baseSmallestWidthDip;
    }

    /** Whether the device name matches the ARC pattern (ending in "_cheets"). */
    public static boolean isInArc() {
        // matches() must match the whole name, so at least one character has to precede "_cheets".
        return Build.DEVICE != null && Build.DEVICE.matches(".+_cheets");
    }

    public static boolean isLandscape(@NonNull final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns whether the device only has a small amount of memory and should avoid wasting memory in complex use cases.
     * A device is considered low on memory if the system reports it as a low RAM device or if the VM heap is
     * smaller than 96MB.
     */
    public static boolean isLowMemoryDevice(@NonNull final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (ActivityManagerCompat.isLowRamDevice(activityManager)) {
            return true;
        }

        // Integer division rounds down to whole MB, so a 95.9MB heap counts as 95 and is low. The
        // emulator check only logs and does not change the result.
        if (getMaximumHeapSize() / (1024L * 1024L) < MIN_HEAP_SIZE_MB) {
            // Warn when running on an emulator with a small heap.
            if (Build.FINGERPRINT.startsWith("generic")) {
                PdfLog.e(LOG_TAG,
                    "================ WARNING - Heap size in your emulator is set unrealistically low and might cause OOM issues which will not appear on actual devices. ================");
            }
            return true;
        }
        return false;
    }

    public static boolean isTablet(@NonNull final Context context) {
        return isDeviceSmallestWidthBiggerOrEqual(context, TABLET_MIN_SMALLER_DIMENSION_SIZE_DP);
    }

    /**
     * Checks whether WebView is supported on a device.
     */
    @UiThread
    public static boolean isWebViewSupported(@NonNull final Context context) {
        // Check first for an explicitly supported WebView app and if one of them is found, return true.
        // This avoids the overhead of creating a WebView instance, when possible.
        final PackageManager packageManager = context.getPackageManager();
        for (String packageName : WEB_VIEW_PACKAGES) {
            // An installed, enabled WebView package answers the question without instantiating a
            // WebView.
            if (hasPackageName(packageManager, packageName)) {
                return true;
            }
        }

        // Here, we catch any Throwable, because if something fails while creating the WebView,
        // it's better to just disable the feature.
        try {
            // Throwable also covers Errors raised while loading the WebView provider, and any
            // failure counts as unsupported. The instance is destroyed right away because it only
            // serves as a probe.
            createWebView(context).destroy();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns whether or not use double page mode for the current document, context and configuration.
     */
    public static boolean shouldUseDoublePageMode(@NonNull final Context context,
                                                  @Nullable final PdfDocument document,
                                                  @NonNull final PdfConfiguration configuration) {
        if (configuration.getScrollMode() != PageScrollMode.PER_PAGE) {
            // Double-page mode is only applicable in per-page mode.
            return false;
        }
        // No need to double-page mode if the document only has one page.
        final boolean hasTooManyPagesInDocument = document == null || document.getPageCount() > 1;
        final boolean forcedInConfiguration = configuration.getLayoutMode() == PageLayoutMode.DOUBLE;
        // DOUBLE forces the mode on any screen, AUTO needs a landscape tablet, and any other
        // layout mode never uses it.
        final boolean enabledAndEnoughSpace = hasRoomForDoublePageMode(context) && configuration.getLayoutMode() == PageLayoutMode.AUTO;
        return hasTooManyPagesInDocument && (forcedInConfiguration || enabledAndEnoughSpace);
    }

    /**
     * Cached result of whether the device has at least 2GB of memory, which annotation overlay mode requires.
     */
    static Boolean supportsAnnotationsOverlayMode = null;

    public static boolean supportsAnnotationOverlayMode(@NonNull final Context context) {
        if (supportsAnnotationsOverlayMode != null) {
            return supportsAnnotationsOverlayMode;
        } else {
            // The 2GB bound is inclusive here, unlike the render tiers, where exactly 2GB stays at
            // "medium". Concurrent first calls each compute and store the same value.
            supportsAnnotationsOverlayMode = getDeviceMemory(context) >= DEVICE_MEMORY_2GB;
            return supportsAnnotationsOverlayMode;
        }
    }

}
