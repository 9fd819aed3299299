/*
 * Adds Hilt injection to PhotoPickerActivity on top of MediaPickerActivity. A listener added in
 * the constructor calls inject once the context is available, and inject passes this activity to
 * the component through PhotoPickerActivity_GeneratedInjector.
 */
package com.dorderio.app.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class Hilt_PhotoPickerActivity extends MediaPickerActivity {
    public boolean injected = false;

    public Hilt_PhotoPickerActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_PhotoPickerActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        // Setting the flag before injecting means a second call returns at once.
        if (injected) {
            return;
        }
        injected = true;
        ((PhotoPickerActivity_GeneratedInjector) this.generatedComponent()).injectPhotoPickerActivity(
                (PhotoPickerActivity) this);
    }
}
