package com.dorderio.core.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import j8.a_2;
import j8.l;

import r8.c_2;
import r8.d_2;

public abstract class Hilt_ToolbarActivity extends AppCompatActivity implements d_2 {
    public l componentLifecycle;
    public volatile a_2 componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_ToolbarActivity() {
        // Every constructor must register this listener, or injection never runs.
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
                // ComponentActivity dispatches this during onCreate, so injected fields are ready
                // before subclass onCreate code runs.
                Hilt_ToolbarActivity.this.injectOnContextAvailable();
            }
        });
    }

    public a_2 createComponentManager() {
        return new a_2(this);
    }

    public final void injectOnCreate() {
        // componentLifecycle is assigned only when the Application implements c_2; otherwise it
        // stays null.
        if ((getApplication() instanceof c_2) && (this.componentLifecycle = R8().b()).c()) {
            this.componentLifecycle.d(getDefaultViewModelCreationExtras());
        }
    }

    public void injectOnContextAvailable() {
        if (this.injected) {
            return;
        }
        // The flag is set first, so a repeated context callback does not inject again.
        this.injected = true;
        ((ToolbarActivityInjector) e6()).injectToolbarActivity((ToolbarActivity) this);
    }

    @Override
    public final Object e6() {
        return R8().e6();
    }

    @Override // androidx.activity.ComponentActivity, androidx.lifecycle.HasDefaultViewModelProviderFactory
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // android.app.Activity
    @CallSuper
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        injectOnCreate();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        l lifecycle = this.componentLifecycle;
        // Null when injectOnCreate skipped the assignment.
        if (lifecycle != null) {
            lifecycle.a = null;
        }
    }

    @Override
    public final a_2 R8() {
        // Double-checked locking: the volatile read avoids the lock after the first creation.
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
