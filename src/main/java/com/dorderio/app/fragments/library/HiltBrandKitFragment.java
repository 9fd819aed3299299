/*
 * Adds Hilt field injection and a component-aware context to brand-kit list fragments. A
 * FragmentComponentManager is created lazily, at most once. On attach the host context is wrapped
 * once, and the fragment casts itself to BrandKitFields and is filled through its entry point.
 * getContext() and inflated layouts then see that wrapper instead of the host context. Both
 * onAttach overloads run the same wrap-then-inject steps, and the null-wrapper check and the
 * injected flag make repeats harmless.
 */
package com.dorderio.app.fragments.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.dorderio.core.fragment.RecyclerScreenFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

/**
 * Base for brand-kit list screens: injects fields on first attach through the component from componentManager(),
 * and getContext() returns a wrapper rather than the host context.
 */
public abstract class HiltBrandKitFragment<T> extends RecyclerScreenFragment<T> implements GeneratedComponentManagerHolder {
   public ContextWrapper contextWrapper;
   /**
    * Taken from Hilt's FragmentGetContextFix flag on the first wrap. When true, getContext() keeps
    * returning the old wrapper after detach instead of null.
    */
   public boolean keepContextWhenDetached;
   public volatile FragmentComponentManager componentManager;
   /**
    * Guards the lazy creation in componentManager(). With the volatile field, it ensures at most
    * one manager is built even if several threads ask at once.
    */
   public final Object componentManagerLock = new Object();
   public boolean injected = false;

   public void inject() {
      // Both onAttach overloads reach this, so the flag keeps the second call from injecting
      // fields again.
      if (!this.injected) {
         this.injected = true;
         ((BrandKitFieldsInjector)this.generatedComponent()).injectFields((BrandKitFields)this);
      }

   }

   private void initContext() {
      // Wraps only once, so a later attach keeps the first wrapper, and onAttach(Activity) has to
      // confirm that wrapper still matches the activity.
      if (this.contextWrapper == null) {
         Context context = super.getContext();
         this.contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
         this.keepContextWhenDetached = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public final FragmentComponentManager componentManager() {
      if (this.componentManager == null) {
         synchronized (this.componentManagerLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   public FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   @Override
   public Context getContext() {
      // Before any attach, keepContextWhenDetached is still false, so a null host context yields
      // null rather than a wrapper around null.
      if (super.getContext() == null && !this.keepContextWhenDetached) {
         return null;
      } else {
         this.initContext();
         return this.contextWrapper;
      }
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Routes view-model creation through Hilt's factory, with the superclass factory passed in
      // as its delegate.
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   @CallSuper
   public void onAttach(Context context) {
      super.onAttach(context);
      this.initContext();
      this.inject();
   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      // Clones the inflater around a fragment-aware wrapper, so views inflated here get a context
      // tied to this fragment.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   @MainThread
   @CallSuper
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      boolean sameActivity;
      // A mismatch is flagged only when a wrapper from an earlier attach exists and FragmentComponentManager.d of it is
      // not this activity.
      if (this.contextWrapper != null && FragmentComponentManager.findActivity(this.contextWrapper) != activity) {
         sameActivity = false;
      } else {
         sameActivity = true;
      }

      // Throws if a wrapper from an earlier attach belongs to another activity, because
      // initContext would otherwise keep reusing that wrapper.
      Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContext();
      this.inject();
   }
}
