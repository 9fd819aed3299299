/*
 * Gives paginated template list fragments Hilt injection. On attach the host context is wrapped
 * once, and the fragment casts itself to Templates and fills its fields through TemplatesInjector,
 * using a lazily created component. Afterwards getContext() and inflated layouts use the wrapper,
 * and the default view-model factory goes through Hilt.
 */
package com.dorderio.app.fragments.template;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class HiltTemplateFragment<T> extends PaginatedRecyclerScreenFragment<T> implements GeneratedComponentManagerHolder {
   /**
    * Created on the first componentManager() call and never replaced. It is volatile so that the
    * unlocked first null check sees a fully built manager.
    */
   public volatile FragmentComponentManager componentManager;
   public ContextWrapper contextWrapper;
   /**
    * When true, a detached fragment still hands out its old wrapper from getContext().
    */
   public boolean keepContextWhenDetached;
   public final Object componentManagerLock = new Object();
   /**
    * Guards the one-time inject(), which both onAttach(Context) and onAttach(Activity) call.
    */
   public boolean injected = false;

   private void initContext() {
      // A later attach keeps the first wrapper, which is why onAttach(Activity) checks it against
      // the new activity.
      if (this.contextWrapper == null) {
         Context context = super.getContext();
         this.contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
         this.keepContextWhenDetached = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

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

   /**
    * Overridable hook that componentManager() calls at most once, under the lock.
    */
   public FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   public void inject() {
      if (!this.injected) {
         this.injected = true;
         ((TemplatesInjector)this.generatedComponent()).injectTemplates((Templates)this);
      }

   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public Context getContext() {
      // Example: after detach, super.getContext() is null. With the flag off this returns null;
      // with it on, it returns the old wrapper.
      if (super.getContext() == null && !this.keepContextWhenDetached) {
         return null;
      } else {
         this.initContext();
         return this.contextWrapper;
      }
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
      // Layouts inflated through this inflater see the fragment-aware wrapper, not the bare host
      // context.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   @MainThread
   @CallSuper
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      boolean sameActivity;
      // sameActivity is false only if a wrapper already exists and FragmentComponentManager.d of it differs from this
      // activity.
      if (this.contextWrapper != null && FragmentComponentManager.findActivity(this.contextWrapper) != activity) {
         sameActivity = false;
      } else {
         sameActivity = true;
      }

      // Fails with the given message when the existing wrapper's activity differs from the one now
      // attaching.
      Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContext();
      this.inject();
   }
}
