/*
 * Lets PullOutAiText get its fields from Hilt on top of ScreenFragment. On attach it wraps the
 * framework context once and then injects once, casting this to PullOutAiText and passing it to
 * PullOutAiTextInjector on the component that componentManager() builds lazily. Layout inflation,
 * getContext and the default view model factory are replaced with Hilt-aware versions, so this
 * fragment's views and view models use the same component.
 */
package com.dorderio.app.fragments.editor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.dorderio.core.fragment.ScreenFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

/**
 * Hilt base of {@link PullOutAiText}: wraps the context for the fragment component and injects the fragment on attach.
 */
public abstract class HiltScreenFragment extends ScreenFragment implements GeneratedComponentManagerHolder {

    /**
     * Built from super.getContext() by injectContext and never replaced afterward.
     */
    public ContextWrapper componentContext;

    public boolean contextHasActivityContext;

    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    @Override
    public final FragmentComponentManager componentManager() {
        // The unlocked read relies on the field being volatile; the lock is taken only while the
        // manager is still null.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponent();
                }
            }
        }
        return componentManager;
    }

    public FragmentComponentManager createComponent() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        // Calling this before attach also creates the manager, since componentManager() builds it
        // on first use.
        return componentManager().generatedComponent();
    }

    public void inject() {
        if (!injected) {
            // One injection per instance: later calls from either onAttach overload are skipped.
            injected = true;
            ((PullOutAiTextInjector) generatedComponent()).inject(
                    (PullOutAiText) this);
        }
    }

    @Override
    public Context getContext() {
        if (super.getContext() == null && !contextHasActivityContext) {
            return null;
        }
        injectContext();
        return componentContext;
    }

    private void injectContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // When the fix flag is disabled, this stays true, and getContext keeps returning the
            // wrapper after the fragment is detached.
            contextHasActivityContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory gets the factory from super as its fallback, so view models that
        // Hilt does not provide are still created the usual way.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // super.onAttach sets the framework context first; without it, injectContext would wrap a
        // null context.
        injectContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone carries a Hilt wrapper, so views inflated through it can look up the fragment
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    // Similar to onAttach(Context) above.
    @CallSuper
    @Override
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // Guards against one instance being attached to two activities, since the wrapper from the
        // first activity would be kept.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        injectContext();
        inject();
    }
}
