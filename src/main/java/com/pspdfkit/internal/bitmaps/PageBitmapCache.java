/*
 * Fronts two page caches: a native page cache and a low-resolution FullPageRenderingCache. Lookups
 * go only to the native cache, with a key built from the document UID and page index. Invalidation
 * builds the same key to remove the native entry and also invalidates that page in the
 * low-resolution cache. Clearing empties both. Invalidation is deferred, so the returned
 * Completable does nothing until it is subscribed.
 */
package com.pspdfkit.internal.bitmaps;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.jni.NativePageCache;
import com.pspdfkit.internal.jni.NativePageRenderingConfig;
import com.pspdfkit.internal.model.InternalPdfDocument;

import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class PageBitmapCache {
    /**
     * 15728640 bytes is 15 MiB (15 × 1024 × 1024).
     */
    public static final int DEFAULT_MEMORY_CACHE_SIZE_BYTES = 15728640;
    @NonNull
    private final NativePageCache nativePageCache;
    @NonNull
    private final FullPageRenderingCache lowResBitmapCache = new FullPageRenderingCache();

    public PageBitmapCache(@NonNull NativePageCache nativePageCache) {
        this.nativePageCache = nativePageCache;
    }

    public void clear() {
        this.nativePageCache.clear();
        this.lowResBitmapCache.clear();
    }

    @NonNull
    public FullPageRenderingCache getLowResBitmapCache() {
        return this.lowResBitmapCache;
    }

    @NonNull
    public NativePageCache getNativeCacheInstance() {
        return this.nativePageCache;
    }

    @NonNull
    public String getPageCacheKey(@NonNull String documentUID, @IntRange(from = 0) int pageIndex) {
        // UID abc and page 3 give d[abc]p[3]_. Lookups and removals both build their keys here, so
        // they always refer to the same entry.
        return String.format(Locale.getDefault(), "d[%s]p[%d]_", documentUID, Integer.valueOf(pageIndex));
    }

    public boolean getPageRenderingFromCache(@NonNull Bitmap bitmap, @NonNull InternalPdfDocument document, int pageIndex, @NonNull NativePageRenderingConfig config) {
        return this.nativePageCache.get(bitmap, getPageCacheKey(document.getUid(), pageIndex), config);
    }

    public Completable invalidateForDocument(@NonNull PdfDocument document) {
        // Lists the indexes 0 to pageCount-1. A document with no pages gives an empty list, and
        // the Completable then completes without removing anything.
        int pageCount = document.getPageCount();
        ArrayList<Integer> allPages = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            allPages.add(Integer.valueOf(i));
        }
        return invalidateForPages(document, allPages);
    }

    public Completable invalidateForPage(@NonNull final PdfDocument document, @IntRange(from = 0) final int pageIndex) {
        return invalidateForPages(document, Collections.singletonList(Integer.valueOf(pageIndex)));
    }

    public Completable invalidateForPages(@NonNull final PdfDocument document, final Collection<Integer> pageIndexes) {
        // The action runs only on subscription, so the UID is read at that point rather than when
        // this method is called.
        return Completable.fromAction(() -> {
            String docUid = document.getUid();
            for (Integer pageIndex : pageIndexes) {
                // Each index first drops its native entry and then its low-resolution entry. A
                // null element fails on intValue, and the Completable reports the error.
                this.nativePageCache.remove(getPageCacheKey(docUid, pageIndex.intValue()));
                this.lowResBitmapCache.invalidateForPage(document, pageIndex.intValue());
            }
        });
    }

    /**
     * Only this method is synchronized. The new size is passed straight to the native cache.
     */
    public synchronized void setMaxMemoryCache(int maxMemoryCache) {
        this.nativePageCache.setSize(maxMemoryCache);
    }
}
