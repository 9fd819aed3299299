/*
 * Draws, on top of the bound page, the PdfDrawables that a set of PdfDrawableProviders return for
 * that page. setDrawableProviders fetches each provider's drawables asynchronously and registers
 * this subview as each provider's observer. On the main thread it stores each provider's list,
 * gives every drawable the page view as callback and the shared PDF-to-view matrix, and
 * invalidates the view. A change notification from a provider refetches only that provider's list,
 * updateView pushes a refreshed matrix into every stored drawable, and recycle unregisters from
 * the stored providers and drops their drawables. Nothing is fetched until a page state is bound.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class DrawableSubview extends PageView.Subview implements PdfDrawableProvider.DrawableProviderObserver {
    /**
     * One matrix instance shared by all stored drawables: it is filled in the constructor and
     * refreshed in updateView, then handed to each drawable through updatePdfToViewTransformation.
     */
    @NonNull
    private final Matrix pdfToViewTransformation = new Matrix();

    /**
     * Latest drawables per provider, each list replaced whole when that provider's fetch
     * completes; the methods that read it guard themselves with ensureUiThread checks.
     */
    @NonNull
    private final Map<PdfDrawableProvider, List<? extends PdfDrawable>> drawableProviders = new HashMap<>();

    /**
     * Subscription for the batch fetch started by setDrawableProviders; it is disposed whenever
     * providers are cleared, so a stale batch cannot refill the map.
     */
    @Nullable
    private Disposable drawableProviderDisposable;

    public DrawableSubview(@NonNull PageView pageView) {
        super(pageView);
        pageView.getPdfToPageViewTransformation(pdfToViewTransformation);
    }

    /**
     * Cancels the pending batch fetch, unregisters this subview from every provider currently in
     * the map, empties the map and invalidates so the removed drawables disappear on the next
     * draw.
     */
    @MainThread
    private void clearDrawableProviders() {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        drawableProviderDisposable = RxJavaUtils.safelyDispose(drawableProviderDisposable);
        for (PdfDrawableProvider drawableProvider : drawableProviders.keySet()) {
            drawableProvider.unregisterDrawableProviderObserver(this);
        }
        drawableProviders.clear();
        pageView.invalidate();
    }

    /**
     * Draws every stored drawable onto the canvas and always returns true; providers are visited
     * in HashMap order, so the stacking order between providers is not fixed.
     */
    @Override
    @MainThread
    public boolean draw(@NonNull Canvas canvas) {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        for (List<? extends PdfDrawable> drawables : drawableProviders.values()) {
            for (PdfDrawable drawable : drawables) {
                drawable.draw(canvas);
            }
        }
        return true;
    }

    /**
     * Reports whether who is one of the stored drawables, comparing by reference, so an equal but
     * distinct drawable object does not match.
     */
    public boolean managesDrawable(Drawable who) {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        for (List<? extends Drawable> drawables : drawableProviders.values()) {
            for (Drawable drawable : drawables) {
                if (drawable == who) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refetches one provider's drawables for the bound page and does nothing while no page state
     * is bound. The first lambda attaches the page view as callback and the current matrix to each
     * drawable, and the observer then stores the result and invalidates.
     */
    @Override
    public void onDrawablesChanged(@NonNull PdfDrawableProvider drawableProvider) {
        if (state == null) {
            return;
        }

        drawableProvider
                .getDrawablesForPageAsync(pageView.getContext(), state.getDocument(), state.getPageIndex())
                .a2((drawable) -> {
                    drawable.setCallback(pageView);
                    drawable.updatePdfToViewTransformation(pdfToViewTransformation);
                })
                .B7(16)
                .h1(AndroidSchedulers.mainThread())
                .a(new SimpleSingleObserver<List<? extends PdfDrawable>>() {
                    @Override
                    public void onSuccess(List<? extends PdfDrawable> drawables) {
                        // Overwrites rather than merges, so drawables the provider no longer
                        // returns are dropped.
                        drawableProviders.put(drawableProvider, drawables);
                        pageView.invalidate();
                    }
                });
    }

    @Override
    @MainThread
    public void recycle() {
        // Unregisters from every stored provider and drops their drawables once the subview is
        // recycled.
        super.recycle();
        clearDrawableProviders();
    }

    /**
     * Replaces the current providers with the given list. It returns silently when no page is
     * bound; otherwise it clears the old providers and builds one observable per provider, and all
     * of them feed a single subscription kept in drawableProviderDisposable. Each result is a
     * provider/drawables pair stored on its own, so providers appear as their fetches finish; an
     * empty list leaves the map empty.
     */
    @MainThread
    public void setDrawableProviders(@NonNull List<PdfDrawableProvider> drawableProviders) {
        // Captured once so the fetch lambdas keep using the state seen at this call even if the
        // field changes later.
        final PageLayout.State localState = this.state;
        if (localState == null) {
            return;
        }
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        clearDrawableProviders();

        drawableProviderDisposable = RxJavaUtils.safelyDispose(drawableProviderDisposable);

        final ArrayList<Observable<Pair<PdfDrawableProvider, List<? extends PdfDrawable>>>> fetchingSingles = new ArrayList<>();
        for (final PdfDrawableProvider drawableProvider : drawableProviders) {
            // Schedule the drawable fetching and mapping to the provider asynchronously.
            fetchingSingles.add(Observable
                    // Create the source that retrieves the provided drawables from the provider.
                    .Q2(() -> {
                        // Register the observer before fetching the drawables.
                        drawableProvider.registerDrawableProviderObserver(DrawableSubview.this);
                        List<? extends PdfDrawable> drawables = drawableProvider
                                .getDrawablesForPage(pageView.getContext(),
                                        localState.getDocument(),
                                        localState.getPageIndex());
                        // A null result from the provider becomes an empty list, so the pair and
                        // the later loops never hold null.
                        return drawables == null ? Collections.<PdfDrawable>emptyList() : drawables;
                    })
                    // Pass through the provider to the final result, so we can put it into
                    //   {@link DrawableSubview#drawableProviders} along with the drawables.
                    .O3((drawables) -> new Pair<>(drawableProvider, drawables)));
        }

        // Each emitted pair gets the matrix and the page view callback before it is stored, and
        // the view is invalidated after every pair.
        drawableProviderDisposable = Observable
                .u0(fetchingSingles)
                .h6(Schedulers.e())
                // Once the data are fetched, switch to the main thread and hand the
                //   provided drawables to the subview.
                .q4(AndroidSchedulers.mainThread())
                .c6((arg) -> {
                    for (PdfDrawable drawable : arg.second) {
                        drawable.updatePdfToViewTransformation(pdfToViewTransformation);
                        drawable.setCallback(pageView);
                    }
                    DrawableSubview.this.drawableProviders.put(arg.first, arg.second);
                    pageView.invalidate();
                });
    }

    /**
     * Refreshes the shared matrix and hands it to each stored drawable without invalidating; the
     * drawables use it on their next draw.
     */
    @Override
    @MainThread
    public void updateView() {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");
        // Update the matrix.
        pageView.getPdfToPageViewTransformation(pdfToViewTransformation);
        // Update all drawables.
        for (List<? extends PdfDrawable> drawables : drawableProviders.values()) {
            for (PdfDrawable drawable : drawables) {
                drawable.updatePdfToViewTransformation(pdfToViewTransformation);
            }
        }
    }

    /**
     * Page-specific notification that ignores changes for any page other than the bound one. For
     * example, when bound to page 2, a notice for page 5 returns early. When no state is bound it
     * falls through to the single-argument overload, which then returns.
     */
    @Override
    public void onDrawablesChanged(@NonNull PdfDrawableProvider drawableProvider, @IntRange(from = 0) int pageIndex) {
        if (state != null && pageIndex != state.getPageIndex()) {
            return;
        }
        onDrawablesChanged(drawableProvider);
    }
}
