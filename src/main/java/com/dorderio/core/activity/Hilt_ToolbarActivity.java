/*
 * Hilt base activity for ToolbarActivity. Both constructors register a context-available listener,
 * and when ComponentActivity fires it the activity injects itself once through
 * ToolbarActivityInjector. onCreate then links the activity to its SavedStateHandleHolder and
 * fills in ViewModel creation extras if the holder is invalid. onDestroy clears the holder. The
 * component manager is created lazily and shared by generatedComponent and injectOnCreate.
 */
package com.dorderio.core.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_ToolbarActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Set only in injectOnCreate; a null here means onDestroy has nothing to clear.
     */
    public SavedStateHandleHolder componentLifecycle;
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Keeps injectOnContextAvailable to a single injection even if the listener fires more than
     * once.
     */
    public boolean injected = false;

    public Hilt_ToolbarActivity() {
        // Registering in the constructor makes injection run when the context becomes available,
        // ahead of subclass field use in onCreate.
        registerContextListener();
    }

    public Hilt_ToolbarActivity(int i) {
        super(i);
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_ToolbarActivity.this.injectOnContextAvailable();
            }
        });
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public final void injectOnCreate() {
        // componentLifecycle is assigned only when the Application implements GeneratedComponentManager; otherwise it
        // stays null.
        if ((getApplication() instanceof GeneratedComponentManager) && (this.componentLifecycle = componentManager().getSavedStateHandleHolder()).isInvalid()) {
            // An invalid holder has no extras yet; it gets the activity's default ViewModel
            // creation extras so SavedStateHandle-based ViewModels can be built.
            this.componentLifecycle.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    public void injectOnContextAvailable() {
        if (this.injected) {
            return;
        }
        // The flag is set before injecting, so a nested call returns early.
        this.injected = true;
        ((ToolbarActivityInjector) generatedComponent()).injectToolbarActivity((ToolbarActivity) this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override // androidx.activity.ComponentActivity, androidx.lifecycle.HasDefaultViewModelProviderFactory
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Swaps in Hilt's activity factory, which wraps the default one for ViewModel creation.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // android.app.Activity
    @CallSuper
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, by which point context-available injection has already
        // happened.
        injectOnCreate();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder lifecycle = this.componentLifecycle;
        if (lifecycle != null) {
            // The null check covers applications that are not a GeneratedComponentManager, where
            // injectOnCreate never assigned the holder.
            lifecycle.clear();
        }
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Same double-checked locking as the fragment base: a volatile fast path, and one creation
        // under componentManagerLock.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }
}
