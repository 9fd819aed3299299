/*
 * Provides VideoPickerActivity's Hilt injection over MediaPickerActivity. The constructor's
 * listener fires once the context is available and calls inject, which routes this activity
 * through VideoPickerActivity_GeneratedInjector.
 */
package com.dorderio.app.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class Hilt_VideoPickerActivity extends MediaPickerActivity {
    public boolean injected = false;

    public Hilt_VideoPickerActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_VideoPickerActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        // After the first call, every later call returns without injecting.
        if (injected) {
            return;
        }
        injected = true;
        ((VideoPickerActivity_GeneratedInjector) this.generatedComponent()).injectVideoPickerActivity((VideoPickerActivity) this);
    }
}
