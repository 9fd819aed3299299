/*
 * Gives AudioPickerActivity its Hilt injection on top of MediaPickerActivity. The constructor
 * registers a context-available listener, and that listener runs inject, which hands this activity
 * to the component through AudioPickerActivity_GeneratedInjector.
 */
package com.dorderio.app.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class Hilt_AudioPickerActivity extends MediaPickerActivity {
    public boolean injected = false;

    public Hilt_AudioPickerActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_AudioPickerActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        // Once set, the flag turns later calls into no-ops.
        if (injected) {
            return;
        }
        injected = true;
        ((AudioPickerActivity_GeneratedInjector) this.generatedComponent()).injectAudioPickerActivity((AudioPickerActivity) this);
    }
}
