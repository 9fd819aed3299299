/*
 * Injects an AccountSetupActivity's dependencies once its context is available. The constructor
 * registers a listener, and the listener calls inject, which casts the Hilt component to
 * AccountSetupActivity_GeneratedInjector and passes this activity to it.
 */
package com.dorderio.app.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.ContainerActivity;

public abstract class Hilt_AccountSetupActivity extends ContainerActivity {
    public boolean injected = false;

    public Hilt_AccountSetupActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_AccountSetupActivity.this.inject();
            }
        });
    }

    public void inject() {
        // Makes repeat calls do nothing, so each instance is injected at most once.
        if (injected) {
            return;
        }
        injected = true;
        ((AccountSetupActivity_GeneratedInjector) this.generatedComponent()).injectAccountSetupActivity((AccountSetupActivity) this);
    }
}
