/*
 * Injects a ResizeActivity when its context first becomes available. The constructor only
 * registers the listener. The listener calls injectOnContextAvailable, which casts the component
 * to ResizeActivity_GeneratedInjector and injects this activity.
 */
package com.dorderio.app.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.ContainerActivity;

public abstract class Hilt_ResizeActivity extends ContainerActivity {
    public boolean injected = false;

    public Hilt_ResizeActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ResizeActivity.this.injectOnContextAvailable();
            }
        });
    }

    @Override
    public void injectOnContextAvailable() {
        // Guards against a second injection, for example if the listener and another caller both
        // reach this method.
        if (injected) {
            return;
        }
        injected = true;
        ((ResizeActivity_GeneratedInjector) this.generatedComponent()).injectResizeActivity((ResizeActivity) this);
    }
}
