package com.dorderio.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.dorderio.core.fragment.RecyclerScreenFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;

/**
 * Only works as the base of Placeholders. injectIfNeeded casts this to Placeholders, and any other
 * concrete subclass fails there with ClassCastException.
 */
public abstract class HiltRecyclerScreenFragment<T> extends RecyclerScreenFragment<T> implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    public ContextWrapper componentContext;

    public boolean hasBaseContext;

    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    private void initContextWrapper() {
        // The wrapper is built once per instance. A later attach keeps the first wrapper, and the
        // activity check in onAttach(Activity) relies on that.
        if (componentContext == null) {
            Context baseContext = super.getContext();
            componentContext = FragmentComponentManager.createContextWrapper(baseContext, this);
            // Only the first base context sets hasBaseContext. getContext uses it to keep
            // returning the wrapper after super.getContext() becomes null.
            hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // Double-checked locking. The volatile field makes the unlocked read see a fully built
        // manager, and the second check inside the lock stops two threads from each creating one.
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
        // Returns null only when the fragment is detached and dagger.hilt.android.flags.FragmentGetContextFix.a gave false for the first
        // base context.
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
        super.onAttach(activity);
        // Passes on the first attach, when there is no wrapper yet. On a later attach it passes
        // only if FragmentComponentManager.d of the existing wrapper is this same activity, so a retained fragment
        // moved to another activity fails here.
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
        // The flag is set before injecting. A repeated attach never injects twice, and an inject
        // that throws is not retried.
        if (!injected) {
            injected = true;
            PlaceholdersInjector componentInjector = (PlaceholdersInjector) generatedComponent();
            RecyclerScreenFragment injectedFragment = (RecyclerScreenFragment) this;
            componentInjector.inject((Placeholders) injectedFragment);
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
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
                .getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
