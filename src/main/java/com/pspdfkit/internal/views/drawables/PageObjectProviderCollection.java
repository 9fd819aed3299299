package com.pspdfkit.internal.views.drawables;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.rx.Signal;
import com.pspdfkit.ui.PageObjectProvider;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.rxjava3.functions.Function;

/**
 * Container class that manages a collection of page object providers.
 */
public class PageObjectProviderCollection<T extends PageObjectProvider> {

    @NonNull private final ListenerCollection<T> pageObjectProviders;
    @NonNull private final Scheduler backgroundScheduler;
    /**
     * The processor is seeded with a signal, so it already holds a value before any provider
     * change.
     */
    @NonNull private final BehaviorProcessor<Signal> update = BehaviorProcessor.w9(Signal.signal());

    /**
     * Creates a new page object provider collection.
     */
    public PageObjectProviderCollection() {
        this(Schedulers.computation());
    }

    /**
     * Creates a new page object provider collection which executes any additional computation on the provided scheduler.
     */
    public PageObjectProviderCollection(@NonNull Scheduler backgroundScheduler) {
        // Every add or remove on the collection pushes a new signal.
        this.pageObjectProviders = new ListenerCollection<>(providers -> update.onNext(Signal.signal()));
        this.backgroundScheduler = backgroundScheduler;
    }

    /**
     * Registers a page object provider.
     *
     * @param provider The page object provider implementation.
     */
    public void addProvider(@NonNull T provider) {
        // Null is rejected before the collection is touched.
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.add(provider);
    }

    /**
     * Removes a page object provider that was previously registered.
     */
    public void removeProvider(@NonNull T provider) {
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.remove(provider);
    }

    @NonNull
    private Function<Signal, List<T>> getProviders() {
        // A copy is returned, so later adds or removes don't alter a list already handed out.
        return (ignored) -> new ArrayList<>(pageObjectProviders.get());
    }

    @NonNull
    private Function<Signal, List<T>> getProvidersForPage(@IntRange(from = 0) final int pageIndex) {
        // Each provider's filtered pages are read whenever this function runs, not when it is
        // created.
        return (ignored) -> {
            List<T> pageProviders = new ArrayList<>();
            for (T provider : pageObjectProviders) {
                Set<Integer> filteredPages = provider.getFilteredPages();
                // This is an identity comparison. Only the NO_FILTERED_PAGES instance itself means
                // all pages, and any other set is matched with contains.
                if (filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES || filteredPages.contains(pageIndex)) {
                    pageProviders.add(provider);
                }
            }

            return pageProviders;
        };
    }

    /**
     * Observes all registered providers, using the background scheduler.
     */
    public Observable<List<T>> observeAllProviders() {
        return update.s8()
                     .O3(getProviders())
                     .h6(backgroundScheduler);
    }

    /**
     * Observes all providers registered for a given page, using the background scheduler.
     */
    public Observable<List<T>> observeProvidersForPage(@IntRange(from = 0) int pageIndex) {
        return update.s8()
                     .O3(getProvidersForPage(pageIndex))
                     .h6(backgroundScheduler);
    }
}
