/*
 * Injects an EditProfileActivity through EditProfileActivity_GeneratedInjector once its context is
 * available. The constructor calls _initHiltInternal, which registers the listener that triggers
 * injectOnContextAvailable.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.ToolbarActivity;

public abstract class Hilt_EditProfileActivity extends ToolbarActivity {
    public boolean injected = false;

    public Hilt_EditProfileActivity() {
        _initHiltInternal();
    }

    @Override
    public void injectOnContextAvailable() {
        // Repeat calls return early, so a repeated trigger never injects twice.
        if (injected) {
            return;
        }
        injected = true;
        ((EditProfileActivity_GeneratedInjector) this.generatedComponent()).injectEditProfileActivity((EditProfileActivity) this);
    }

    /**
     * This method is public, so it can be called again. Each call adds another listener, but the
     * injected flag still limits injection to one run.
     */
    public final void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_EditProfileActivity.this.injectOnContextAvailable();
            }
        });
    }
}
