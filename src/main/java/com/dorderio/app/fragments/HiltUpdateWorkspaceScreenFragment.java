/*
 * Abstract Hilt base for the workspace update screen fragment: it builds its fragment component
 * lazily, wraps the base context once, and injects itself as an UpdateWorkspace on first attach.
 * The component manager is created under componentLock, and generatedComponent() exposes it for
 * injectIfNeeded. Both onAttach overloads call super, then initContextWrapper, then
 * injectIfNeeded. getContext, the layout inflater and the view-model factory then depend on that
 * wrapper and component.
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

import com.dorderio.core.fragment.ScreenFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;

public abstract class HiltUpdateWorkspaceScreenFragment extends ScreenFragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    /**
     * Built by initContextWrapper on first use and reused after that. While it is null, no attach
     * has yet built the wrapper.
     */
    public ContextWrapper componentContext;

    /**
     * Records the FragmentGetContextFix answer taken when the wrapper was built. When it is true,
     * getContext returns the wrapper even while detached.
     */
    public boolean hasBaseContext;

    /**
     * Volatile, so the manager written inside the lock is visible to readers that skip the lock.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Dedicated monitor so that lazy creation of the manager does not contend with other locks on
     * this fragment.
     */
    public final Object componentLock = new Object();

    /**
     * Guards injectIfNeeded. It is set before injection begins, so a second call finds it true and
     * returns at once.
     */
    public boolean injected = false;

    private void initContextWrapper() {
        // Idempotent: once the wrapper exists, later calls change neither the wrapper nor the
        // flag.
        if (componentContext == null) {
            Context baseContext = super.getContext();
            componentContext = FragmentComponentManager.createContextWrapper(baseContext, this);
            hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // Only callers that see null take the lock. The inner check stops a second creation when
        // two callers race past this one.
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
        // Obtains the component from the lazily created manager, creating that manager on the
        // first call.
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // With no base context and the flag false this returns null. In every other case it
        // returns the cached wrapper, building it if it is missing.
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
        // Runs first so that initContextWrapper reads a non-null base context.
        super.onAttach(activity);
        // Allows a first attach, or a re-attach whose FragmentComponentManager.d of the existing wrapper equals this
        // activity. Any other activity fails the check.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not "
                        + "be retained.");
        initContextWrapper();
        // Injects only after the wrapper is in place, so anything injected that reads the context
        // gets the wrapper.
        injectIfNeeded();
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        // Mirrors the Activity overload's order, so the first overload to run builds the wrapper
        // and injects.
        super.onAttach(context);
        initContextWrapper();
        injectIfNeeded();
    }

    public void injectIfNeeded() {
        if (!injected) {
            injected = true;
            UpdateWorkspaceInjector componentInjector = (UpdateWorkspaceInjector) generatedComponent();
            ScreenFragment injectedFragment = (ScreenFragment) this;
            // The casts require this object to be an UpdateWorkspace at runtime, otherwise a
            // ClassCastException is thrown.
            componentInjector.inject((UpdateWorkspace) injectedFragment);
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
        // Hilt's fragment factory receives the superclass's default factory as its delegate.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
                .getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
