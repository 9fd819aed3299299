/*
 * Declares the Hilt entry point that the activity component implements so
 * Hilt_AccountSetupActivity can inject an AccountSetupActivity through it.
 */
package com.dorderio.app.activity;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = AccountSetupActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface AccountSetupActivity_GeneratedInjector {
    void injectAccountSetupActivity(AccountSetupActivity activity);
}
