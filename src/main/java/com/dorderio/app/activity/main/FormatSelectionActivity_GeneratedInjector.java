/*
 * Declares the Hilt entry point that the activity component implements so
 * Hilt_FormatSelectionActivity can inject a FormatSelectionActivity through it.
 */
package com.dorderio.app.activity.main;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = FormatSelectionActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface FormatSelectionActivity_GeneratedInjector {
    void injectFormatSelectionActivity(FormatSelectionActivity activity);
}
