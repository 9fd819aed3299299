/*
 * Abstract Hilt base for the Projects screen that lazily creates its fragment component and
 * injects fields into itself as a UserProjects on first attach. componentManager() guards creation
 * with componentLock, and generatedComponent() hands the component to injectIfNeeded. Each
 * onAttach path calls super.onAttach, builds the context wrapper, then injects, in that order.
 * getContext, onGetLayoutInflater and the view-model factory reuse the same wrapper or component,
 * and getPage exposes the superclass's current page.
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

import com.dorderio.app.activity.main.Projects;
import com.dorderio.core.base.Page;

import org.jetbrains.annotations.NotNull;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;

public abstract class HiltProjectsFragment extends Projects implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    /**
     * Volatile so that a reader outside the lock never sees a partly constructed manager.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    /**
     * Created once by initContextWrapper. getContext returns it, and onAttach(Activity) compares
     * its activity with the new host.
     */
    public ContextWrapper componentContext;

    /**
     * Stores the FragmentGetContextFix result. When it is true, getContext still returns the
     * wrapper after the fragment loses its base context.
     */
    public boolean hasBaseContext;

    /**
     * Raised before inject runs, so repeated or overlapping attaches perform injection once.
     */
    public boolean injected = false;

    @Override
    public final FragmentComponentManager componentManager() {
        // Double-checked: after the first creation no call takes the lock, and two racing callers
        // still get the same manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Public and final in this class. The null check makes it idempotent, so the flag reflects
     * only the context seen on the first call.
     */
    public final void initContextWrapper() {
        if (componentContext == null) {
            Context baseContext = super.getContext();
            componentContext = FragmentComponentManager.createContextWrapper(baseContext, this);
            hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // A null base context returns null only while the flag is false. Otherwise the cached
        // wrapper is returned.
        if ((super.getContext() == null && !hasBaseContext)) {
            return null;
        } else {
            initContextWrapper();
            return componentContext;
        }
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        // Must come before initContextWrapper so that the wrapper wraps a real base context rather
        // than null.
        super.onAttach(activity);
        // The first attach passes because componentContext is still null. A later attach fails
        // unless FragmentComponentManager.findActivity of the existing wrapper is this activity.
        Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        injectIfNeeded();
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        // The wrapper and injection follow super.onAttach so that super.getContext() is available
        // to them.
        super.onAttach(context);
        initContextWrapper();
        injectIfNeeded();
    }

    public void injectIfNeeded() {
        if (!injected) {
            injected = true;
            UserProjectsInjector componentInjector = (UserProjectsInjector)generatedComponent();

            // The cast requires the runtime object to be a UserProjects.
            componentInjector.inject((UserProjects) this);
        }

    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater parentInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through the cloned inflater receive a context tied to this fragment's
        // component instead of the parent inflater's context.
        return parentInflater.cloneInContext(FragmentComponentManager.createContextWrapper(parentInflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory wraps the framework default, which is passed in as its delegate.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
                .getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @NotNull
    public Page getPage() {
        // Returns the superclass's current page unchanged.
        return super.getCurrentPage();
    }
}
