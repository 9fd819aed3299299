/*
 * Adds Hilt injection to TemplateAutomationActivity, which extends PagerActivity. Registering the
 * listener in the constructor defers injection until the context exists. The listener then calls
 * inject, which goes through TemplateAutomationActivity_GeneratedInjector.
 */
package com.dorderio.app.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.PagerActivity;

public abstract class Hilt_TemplateAutomationActivity extends PagerActivity {
    public boolean injected = false;

    public Hilt_TemplateAutomationActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_TemplateAutomationActivity.this.inject();
            }
        });
    }

    public void inject() {
        // The flag is checked and set before the component call, so only the first call injects.
        if (injected) {
            return;
        }
        injected = true;
        ((TemplateAutomationActivity_GeneratedInjector) this.generatedComponent()).injectTemplateAutomationActivity(
                (TemplateAutomationActivity) this);
    }
}
