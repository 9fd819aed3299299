/*
 * Adds Hilt injection to MainActivity on top of DrawerActivity. The constructor registers a
 * listener for context availability, and that listener runs injectOnContextAvailable. That method
 * passes the activity to MainActivitySubcomponent.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.DrawerActivity;

public abstract class Hilt_MainActivity extends DrawerActivity {
    public boolean injected = false;

    public Hilt_MainActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_MainActivity.this.injectOnContextAvailable();
            }
        });
    }

    @Override
    public void injectOnContextAvailable() {
        // Set before the component call, this flag makes every call after the first a no-op.
        if (injected) {
            return;
        }
        injected = true;
        ((MainActivitySubcomponent) this.generatedComponent()).inject((MainActivity) this);
    }
}
