package com.pspdfkit.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.internal.analytics.AnalyticsDispatcher;
import com.pspdfkit.internal.annotations.NativeAnnotationCache;
import com.pspdfkit.internal.annotations.NativeAnnotationCacheKt;
import com.pspdfkit.internal.annotations.clipboard.AnnotationClipboard;
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector;
import com.pspdfkit.internal.bitmaps.BitmapPool;
import com.pspdfkit.internal.bitmaps.PageBitmapCache;
import com.pspdfkit.internal.jni.NativePageCache;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.ui.ActivityServices;
import com.pspdfkit.internal.ui.fonts.SystemFontManager;
import com.pspdfkit.internal.utilities.AndroidIntentCreator;
import com.pspdfkit.internal.utilities.AndroidThreading;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.Features;
import com.pspdfkit.internal.utilities.IntentCreator;
import com.pspdfkit.internal.utilities.MetaData;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.ScopedReadWriteLockStore;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.internal.views.utils.RenderingPolicy;
import com.pspdfkit.signatures.SignatureBitmapStorage;

import java.util.Collections;
import java.util.List;

/**
 * Holds lazily created, application-wide instances of internal modules.
 */
@SuppressWarnings("squid:S1118")
public class Modules {

    /**
     * The size of the {@link NativeAnnotationCache} for holding {@link com.pspdfkit.internal.jni.NativeAnnotation}s.
     */
    private final static int NATIVE_ANNOTATION_CACHE_SIZE = 20_000;

    /**
     * Fields without private are also read or replaced from elsewhere in this package, not only
     * through these accessors.
     */
    @Nullable static PageBitmapCache pageBitmapCache;
    @Nullable private static PerformanceMonitoringDispatcher performanceMonitoringDispatcher;
    @Nullable private static BitmapPool bitmapPool;
    @Nullable private static ApplicationPolicy applicationPolicy;
    @Nullable private static AnnotationClipboard annotationClipboard;
    @Nullable static RenderingPolicy renderingPolicy;
    @Nullable private static ScopedReadWriteLockStore documentSourceLockStore;
    @Nullable static Threading threading;
    @Nullable private static SystemFontManager systemFontManager;
    @Nullable private static AnalyticsDispatcher analyticsDispatcher;
    @Nullable private static ShapeDetector shapeDetector;
    @Nullable static Features features;
    @Nullable private static SignatureBitmapStorage signatureBitmapStorage;
    @Nullable static IntentCreator intentCreator;
    @Nullable static MetaData metaData;
    @Nullable private static NativeAnnotationCache nativeAnnotationCache;
    @Nullable private static ActivityServices activityServices;

    /**
     * Created on first use and kept across release.
     */
    @NonNull
    public synchronized static ActivityServices getActivityServices() {
        if (activityServices == null) {
            activityServices = new ActivityServices();
        }
        return activityServices;
    }

    /**
     * Returns the global instance of {@link AnalyticsDispatcher} for the application.
     *
     * If not already created, a new instance is created during first use.
     *
     * @return The global {@link AnalyticsDispatcher} instance.
     */
    @NonNull
    public synchronized static AnalyticsDispatcher getAnalytics() {
        if (analyticsDispatcher == null) {
            analyticsDispatcher = new AnalyticsDispatcher();
        }
        return analyticsDispatcher;
    }

    /**
     * Returns the current instance of {@link AnnotationClipboard}.
     *
     * @return The global {@link AnnotationClipboard} instance.
     */
    @NonNull
    public synchronized static AnnotationClipboard getAnnotationClipboard() {
        if (annotationClipboard == null) {
            annotationClipboard = new AnnotationClipboard();
        }
        return annotationClipboard;
    }

    /**
     * Returns the global instance of {@link ApplicationPolicy} that is used by the library.
     *
     * If not already created, a new instance of {@link DefaultApplicationPolicy} is created and returned.
     *
     * @return The global {@link ApplicationPolicy} instance.
     *
     * @see ApplicationPolicy
     */
    public synchronized static @NonNull ApplicationPolicy getApplicationPolicy() {
        if (applicationPolicy == null) {
            applicationPolicy = new DefaultApplicationPolicy();
        }
        return applicationPolicy;
    }

    /**
     * Returns the global instance of the {@link PageBitmapCache}, creating it on first use.
     *
     * @return The global {@link PageBitmapCache} instance.
     */
    public synchronized static @NonNull PageBitmapCache getBitmapCache() {
        if (pageBitmapCache == null) {
            // 15_728_640 is 15 × 1024 × 1024.
            pageBitmapCache = new PageBitmapCache(NativePageCache.create(15_728_640));
        }
        return pageBitmapCache;
    }

    /**
     * Returns the global instance of the {@link BitmapPool}, creating it on first use.
     *
     * @return The global instance of {@link BitmapPool}.
     */
    @NonNull
    public synchronized static BitmapPool getBitmapPool() {
        if (bitmapPool == null) {
            bitmapPool = new BitmapPool();
        }
        return bitmapPool;
    }

    /**
     * Created on first use and kept across release, so every caller gets the same store for the
     * life of the process.
     */
    @NonNull
    public synchronized static ScopedReadWriteLockStore getDocumentLockStore() {
        if (documentSourceLockStore == null) {
            documentSourceLockStore = new ScopedReadWriteLockStore();
        }
        return documentSourceLockStore;
    }

    /**
     * Returns the global {@link Features} instance, creating it on first use.
     */
    @NonNull
    public synchronized static Features getFeatures() {
        if (features == null) {
            features = new Features();
        }
        return features;
    }

    /**
     * Provide utility methods for creating common Android Intents.
     */
    @NonNull
    public synchronized static IntentCreator getIntentCreator() {
        if (intentCreator == null) {
            // The application context is taken once at creation; release keeps this instance, so
            // later calls reuse it.
            intentCreator = new AndroidIntentCreator(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return intentCreator;
    }

    /**
     * Returns the global instance of the {@link MetaData}.
     *
     * @return The global instance of {@link MetaData}.
     */
    @NonNull
    public synchronized static MetaData getMetaData() {
        if (metaData == null) {
            metaData = new MetaData();
        }
        return metaData;
    }

    /**
     * Returns the global instance of the {@link NativeAnnotationCache}.
     *
     * @return The global instance of {@link NativeAnnotationCache}.
     */
    @NonNull
    public synchronized static NativeAnnotationCache getNativeAnnotationCache() {
        // Created with NATIVE_ANNOTATION_CACHE_SIZE (20,000); release clears and drops it, so a
        // new one is built after that.
        if (nativeAnnotationCache == null) {
            nativeAnnotationCache = NativeAnnotationCacheKt.create(NATIVE_ANNOTATION_CACHE_SIZE);
        }
        return nativeAnnotationCache;
    }

    public synchronized static boolean getPdfFragmentSavedOnConfigChange() {
        return fragmentSavedOnConfigChange;
    }

    /**
     * Returns the global instance of the {@link PerformanceMonitoringDispatcher}.
     *
     * @return The global instance of {@link PerformanceMonitoringDispatcher}.
     * @see PerformanceMonitoringDispatcher
     */
    public synchronized static @NonNull PerformanceMonitoringDispatcher getPerformanceMonitoring() {
        if (performanceMonitoringDispatcher == null) {
            performanceMonitoringDispatcher = new PerformanceMonitoringDispatcher();
        }
        return performanceMonitoringDispatcher;
    }

    /**
     * Returns the global instance of {@link RenderingPolicy} that is used by the library.
     *
     * If not already created, a new instance of {@link RenderingPolicy} is created and returned.
     *
     * @return The global {@link RenderingPolicy} instance.
     *
     * @see RenderingPolicy
     */
    public synchronized static @NonNull RenderingPolicy getRenderingPolicy() {
        if (renderingPolicy == null) {
            renderingPolicy = new RenderingPolicy();
        }
        return renderingPolicy;
    }

    /**
     * Built from the application context on first use and kept across release.
     */
    @NonNull
    public synchronized static ShapeDetector getShapeDetector() {
        if (shapeDetector == null) {
            shapeDetector = new ShapeDetector(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return shapeDetector;
    }

    /**
     * Created on first use; release calls its release method and drops it, so a fresh storage
     * follows.
     */
    @NonNull
    public synchronized static SignatureBitmapStorage getSignatureBitmapStorage() {
        if (signatureBitmapStorage == null) {
            signatureBitmapStorage = new SignatureBitmapStorage();
        }
        return signatureBitmapStorage;
    }

    /**
     * Returns an application-wide instance of {@link SystemFontManager}.
     *
     * If none was set, one with an empty font list is created.
     *
     * @return The instance of {@link SystemFontManager}.
     */
    @NonNull
    public synchronized static SystemFontManager getSystemFontManager() {
        if (Modules.systemFontManager == null) {
            Modules.systemFontManager = new SystemFontManager(Collections.emptyList());
        }
        return Modules.systemFontManager;
    }

    /**
     * Returns application-wide instance of {@link Threading}.
     *
     * @return The instance of {@link Threading}.
     */
    @NonNull
    public synchronized static Threading getThreading() {
        if (threading == null) {
            threading = new AndroidThreading();
        }
        return threading;
    }

    /**
     * Initializes certain application-wide internal states in {@link MetaData}.
     *
     * @param context any context.
     */
    public synchronized static void initializeMetadata(@NonNull final Context context) {
        // Creates the MetaData instance first if none exists yet.
        getMetaData().initializeForceLegacySignaturesFlag(context);
    }

    /**
     * Initializes an application-wide instance of font path holder.
     *
     * @param systemFonts a list of fonts available on the current environment.
     */
    public synchronized static void initializeSystemFontManager(@NonNull final List<String> systemFonts) {
        // Replaces any existing manager, including an empty-list one that an earlier
        // getSystemFontManager call created; callers holding the old instance keep it.
        Modules.systemFontManager = new SystemFontManager(systemFonts);
    }

    /**
     * Clears and drops the bitmap cache, pool, annotation cache, signature storage, clipboard,
     * both policies, font manager and Features, and sets the fragment flag back to false; each
     * dropped instance is rebuilt with defaults by its getter on next use. Threading, intent
     * creator, metadata, lock store, shape detector, performance monitoring and activity services
     * are kept as they are.
     */
    public synchronized static void release() {
        // Only the clients are removed; getAnalytics keeps returning this same dispatcher
        // afterwards.
        if (analyticsDispatcher != null) {
            analyticsDispatcher.removeAllAnalyticsClients();
        }
        releaseFeatures();
        if (pageBitmapCache != null) {
            pageBitmapCache.clear();
            pageBitmapCache = null;
        }
        if (bitmapPool != null) {
            bitmapPool.clear();
            bitmapPool = null;
        }
        if (nativeAnnotationCache != null) {
            nativeAnnotationCache.clear();
            nativeAnnotationCache = null;
        }
        if (signatureBitmapStorage != null) {
            signatureBitmapStorage.release();
            signatureBitmapStorage = null;
        }
        // A policy given to setApplicationPolicy is lost here, so the next getApplicationPolicy
        // returns a new DefaultApplicationPolicy.
        applicationPolicy = null;
        renderingPolicy = null;
        if (annotationClipboard != null) {
            annotationClipboard.resetCurrentAnnotations();
            annotationClipboard = null;
        }
        // Until initializeSystemFontManager runs again, getSystemFontManager creates a manager
        // with an empty font list.
        systemFontManager = null;
        fragmentSavedOnConfigChange = false;
    }

    /**
     * Releases Features.
     */
    public synchronized static void releaseFeatures() {
        if (features != null) {
            features.release();
            features = null;
        }
    }

    /**
     * Sets an instance of {@link ApplicationPolicy} global for the application.
     *
     * @param applicationPolicy The global instance of {@link ApplicationPolicy} created for the application.
     */
    public synchronized static void setApplicationPolicy(@NonNull final ApplicationPolicy applicationPolicy) {
        // Null is rejected rather than stored, so the default policy only appears before a policy
        // is set or after release.
        Preconditions.requireArgumentNotNull(applicationPolicy, "applicationPolicy");
        Modules.applicationPolicy = applicationPolicy;
    }

    /**
     * Sets the {@link PageBitmapCache} for the application.
     *
     * @param pageBitmapCache The instance of the {@link PageBitmapCache} to be set.
     */
    public synchronized static void setBitmapCache(final PageBitmapCache pageBitmapCache) {
        // No null check here, so passing null makes the next getBitmapCache build a fresh cache.
        Modules.pageBitmapCache = pageBitmapCache;
    }

    public synchronized static void setNativeAnnotationCache(@NonNull final NativeAnnotationCache nativeAnnotationCache) {
        Modules.nativeAnnotationCache = nativeAnnotationCache;
    }

    /**
     * Starts as false and is set back to false by release.
     */
    private static boolean fragmentSavedOnConfigChange;

    public synchronized static void setPdfFragmentSavedOnConfigChange(boolean fragmentSavedOnConfigChange) {
        Modules.fragmentSavedOnConfigChange = fragmentSavedOnConfigChange;
    }

    /**
     * Not reset by release, so a replacement Threading stays in effect after it.
     */
    public synchronized static void setThreading(@NonNull Threading threading) {
        Modules.threading = threading;
    }
}
