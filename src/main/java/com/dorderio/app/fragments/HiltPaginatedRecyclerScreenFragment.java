/*
 * Abstract base for a paginated recycler screen fragment that builds its Hilt fragment component
 * on demand and injects its own fields when it is first attached. componentManager() creates a
 * single FragmentComponentManager under a lock, and generatedComponent() exposes that manager's
 * component, which injectIfNeeded casts to TeamInjector. Both onAttach overloads build the
 * component-aware context wrapper before injecting. After that, getContext, the layout inflater
 * and the view-model factory all go through that wrapper or component.
 */
package com.dorderio.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;

public abstract class HiltPaginatedRecyclerScreenFragment<T> extends PaginatedRecyclerScreenFragment<T> implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    /**
     * Built once by initContextWrapper and returned by getContext from then on. onAttach(Activity)
     * also reads it to check that the host activity has not changed.
     */
    public ContextWrapper componentContext;

    /**
     * Holds the FragmentGetContextFix check taken when the wrapper was built. When it is true,
     * getContext keeps returning the cached wrapper even after the base context has become null.
     */
    public boolean hasBaseContext;

    /**
     * Volatile so that the unsynchronized first null check in componentManager() sees a fully
     * built manager.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Private monitor for componentManager(), so no other code can hold this lock.
     */
    public final Object componentLock = new Object();

    /**
     * Set before the inject call, so a second attach, or both onAttach overloads running for one
     * attach, inject only once.
     */
    public boolean injected = false;

    private void initContextWrapper() {
        // The wrapper is built only on the first call. Later calls keep the wrapper and the flag
        // that were computed against the first base context.
        if (componentContext == null) {
            Context baseContext = super.getContext();
            componentContext = FragmentComponentManager.createContextWrapper(baseContext, this);
            hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // If two threads both see null here, only the first to take the lock creates the manager.
        // The second finds it set at the inner check, so createComponentManager runs at most once
        // through this method.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates a new component manager {@link FragmentComponentManager}.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Detached with the flag false gives null. Detached with the flag true falls through, and
        // initContextWrapper keeps the existing wrapper, which is then returned.
        if ((super.getContext() == null && !hasBaseContext)) {
            return null;
        }
        initContextWrapper();
        return componentContext;
    }

    /**
     * Called when the fragment is attached.
     *
     * <p>Fails if the fragment was already attached with a context of a different activity.
     */
    @MainThread
    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        // Runs first so that super.getContext() is non-null when initContextWrapper builds the
        // wrapper.
        super.onAttach(activity);
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not "
                        + "be retained.");
        initContextWrapper();
        injectIfNeeded();
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectIfNeeded();
    }

    public void injectIfNeeded() {
        if (!injected) {
            injected = true;
            // The instance is cast to Team before it is passed to inject, so the runtime object
            // must be a Team or the cast throws.
            TeamInjector componentInjector = (TeamInjector) generatedComponent();
            PaginatedRecyclerScreenFragment injectedFragment = (PaginatedRecyclerScreenFragment) this;
            componentInjector.inject((Team) injectedFragment);
        }
    }

    // Wraps the parent inflater so that inflated views get the component context.
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater parentInflater = super.onGetLayoutInflater(savedInstanceState);
        return parentInflater.cloneInContext(FragmentComponentManager.createContextWrapper(parentInflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The framework's default factory is passed in as the delegate for Hilt's fragment
        // factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
                .getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
