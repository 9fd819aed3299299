/*
 * Adds Hilt injection to PageOrderActivity on top of ContainerActivity. The constructor only
 * registers a listener. When the context becomes available, the listener calls
 * injectOnContextAvailable, which passes this activity to PageOrderActivitySubcomponent.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.ContainerActivity;

public abstract class Hilt_PageOrderActivity extends ContainerActivity {
    public boolean injected = false;

    public Hilt_PageOrderActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_PageOrderActivity.this.injectOnContextAvailable();
            }
        });
    }

    @Override
    public void injectOnContextAvailable() {
        // Prevents a second injection into the same instance.
        if (injected) {
            return;
        }
        injected = true;
        ((PageOrderActivitySubcomponent) this.generatedComponent()).inject((PageOrderActivity) this);
    }
}
