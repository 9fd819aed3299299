/*
 * Injects an OrderPrintActivity, which extends ToolbarActivity, when its context becomes
 * available. A listener registered in the constructor calls injectOnContextAvailable. That method
 * casts the component to OrderPrintActivitySubcomponent and injects this activity.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.ToolbarActivity;

public abstract class Hilt_OrderPrintActivity extends ToolbarActivity {
    public boolean injected = false;

    public Hilt_OrderPrintActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_OrderPrintActivity.this.injectOnContextAvailable();
            }
        });
    }

    @Override
    public void injectOnContextAvailable() {
        // Once injected, repeat calls from the listener or from elsewhere do nothing.
        if (injected) {
            return;
        }
        injected = true;
        ((OrderPrintActivitySubcomponent) this.generatedComponent()).inject((OrderPrintActivity) this);
    }
}
