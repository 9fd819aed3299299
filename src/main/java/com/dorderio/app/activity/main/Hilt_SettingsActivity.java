/*
 * Adds Hilt injection to SettingsActivity on top of ToolbarPreferenceActivity. The constructor
 * registers a context-available listener, and that listener calls injectOnContextAvailable. That
 * method injects this activity through SettingsActivitySubcomponent.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.ToolbarPreferenceActivity;

public abstract class Hilt_SettingsActivity extends ToolbarPreferenceActivity {
    public boolean injected = false;

    public Hilt_SettingsActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_SettingsActivity.this.injectOnContextAvailable();
            }
        });
    }

    @Override
    public void injectOnContextAvailable() {
        // Because of this flag, only the first call reaches the component, however many times the
        // method runs.
        if (injected) {
            return;
        }
        injected = true;
        ((SettingsActivitySubcomponent) this.generatedComponent()).inject((SettingsActivity) this);
    }
}
