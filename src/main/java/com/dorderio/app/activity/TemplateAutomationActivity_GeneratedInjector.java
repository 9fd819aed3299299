/*
 * Declares the Hilt entry point that the activity component implements so
 * Hilt_TemplateAutomationActivity can inject a TemplateAutomationActivity through it.
 */
package com.dorderio.app.activity;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = TemplateAutomationActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface TemplateAutomationActivity_GeneratedInjector {
    void injectTemplateAutomationActivity(TemplateAutomationActivity activity);
}
