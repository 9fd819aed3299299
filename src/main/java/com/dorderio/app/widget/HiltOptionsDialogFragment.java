/*
 * Hilt base for options dialogs: it gives the fragment a Hilt component context and injects the
 * instance as a UnitFilterPicker. Attachment drives the flow. Either onAttach overload builds the
 * wrapped context once, then runs injection once, which resolves the component through
 * componentManager(). getContext, the layout inflater and the default ViewModel factory all go
 * through Hilt wrappers, so views and ViewModels made by this fragment can reach its component.
 * The component manager is built lazily and at most once, even across threads.
 */
package com.dorderio.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.dorderio.core.fragment.OptionItem;
import com.dorderio.core.fragment.OptionsDialogFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class HiltOptionsDialogFragment<T extends OptionItem> extends OptionsDialogFragment<T> implements GeneratedComponentManagerHolder {
    /**
     * Created on the first initContextWrapper call and kept afterwards; getContext returns this
     * instead of the raw host context.
     */
    public ContextWrapper componentContextWrapper;
    public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    /**
     * Holds the result of the FragmentGetContextFix flag check. When true, getContext keeps
     * returning the wrapper even after the host context becomes null.
     */
    public boolean hiltContextInitialized;
    public final Object componentManagerLock = new Object();
    /**
     * Guards injectIfNeeded, so the field writes happen once even when both onAttach overloads run
     * for the same attach.
     */
    public boolean injected = false;

    public HiltOptionsDialogFragment() {
    }

    private void initContextWrapper() {
        // Only the first call creates the wrapper, so it has to run after super.onAttach, when
        // super.getContext() is non-null.
        if (this.componentContextWrapper == null) {
            this.componentContextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hiltContextInitialized = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Calling this before attach still builds the manager; the component itself comes from the
        // manager.
        return componentManager().generatedComponent();
    }

    @Override
    public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager() {
        // Double-checked locking: the volatile read skips the lock once the manager exists, and
        // the second check inside the lock stops two threads from each creating one.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        // Before attach, super context is null and the flag is false, so this returns null instead
        // of creating a wrapper.
        if (super.getContext() != null || this.hiltContextInitialized) {
            initContextWrapper();
            return this.componentContextWrapper;
        }
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so ViewModels requested by this fragment are created through
        // Hilt's fragment factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        // The flag is set before the inject call, so a re-entrant call returns early instead of
        // injecting twice.
        this.injected = true;
        ((UnitFilterPickerInjector) generatedComponent()).inject((UnitFilterPicker) this);
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectIfNeeded();
    }

    @Override // androidx.fragment.app.Fragment
    public LayoutInflater onGetLayoutInflater(Bundle savedState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedState);
        // Cloning the inflater with a component-aware wrapper lets views inflated for this
        // fragment reach the fragment component.
        return layoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContextWrapper;
        // Fails if the fragment is attached to a different activity than the existing wrapper
        // holds. A first attach, with a null wrapper, always passes.
        Preconditions.checkState(contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        injectIfNeeded();
    }
}
