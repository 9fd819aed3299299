/*
 * Abstract Hilt base for a QR code screen fragment: it creates its fragment component lazily,
 * wraps the base context, and injects itself as a QrCode on first attach. componentManager()
 * builds the FragmentComponentManager once under componentLock, and generatedComponent() returns
 * its component for injectIfNeeded to cast to QrCodeInjector. The onAttach overloads fix the
 * order: super first, then the wrapper, then injection. getContext, the layout inflater and the
 * view-model factory rely on the wrapper or component set up there.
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

public abstract class HiltQrCodeScreenFragment extends ScreenFragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    /**
     * Cached wrapper around the first base context. A null value marks that no attach has built it
     * yet, which the onAttach(Activity) check relies on.
     */
    public ContextWrapper componentContext;

    /**
     * Captured together with the wrapper. It decides whether getContext may keep returning the
     * wrapper once super.getContext() is null.
     */
    public boolean hasBaseContext;

    /**
     * Volatile, so the lock-free first check in componentManager() is safe to read from any
     * thread.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Lock used only by componentManager() to create the manager once.
     */
    public final Object componentLock = new Object();

    /**
     * Flipped to true before the inject call, so injectIfNeeded does nothing on every later call.
     */
    public boolean injected = false;

    private void initContextWrapper() {
        // Only the first call builds the wrapper and reads the flag. Later calls leave both
        // unchanged even if the base context has changed.
        if (componentContext == null) {
            Context baseContext = super.getContext();
            componentContext = FragmentComponentManager.createContextWrapper(baseContext, this);
            hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // Two racing callers can both pass this check, but the inner check under the lock lets
        // only one create the manager. Both return the same instance.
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
        // Each call goes through componentManager(), so the first call here also triggers creation
        // of the manager.
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // When detached and dagger.hilt.android.flags.FragmentGetContextFix.a gave false earlier, returns null; otherwise it returns the
        // cached wrapper, building it if needed.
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
        // super.onAttach runs first so that super.getContext() is set before the wrapper is built.
        super.onAttach(activity);
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not "
                        + "be retained.");
        initContextWrapper();
        // Injection comes after the wrapper exists, so injected code that asks for the context
        // gets the wrapper.
        injectIfNeeded();
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same order as the Activity overload, so whichever overload runs first builds the wrapper
        // and injects.
        initContextWrapper();
        injectIfNeeded();
    }

    public void injectIfNeeded() {
        if (!injected) {
            injected = true;
            QrCodeInjector componentInjector = (QrCodeInjector) generatedComponent();
            ScreenFragment injectedFragment = (ScreenFragment) this;
            // The double cast requires this object to be a QrCode at runtime, or a
            // ClassCastException is thrown here.
            componentInjector.inject((QrCode) injectedFragment);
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
        // The default factory from the superclass is wrapped by Hilt's fragment factory, which
        // receives it as a delegate.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
                .getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
