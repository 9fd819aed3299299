/*
 * Declares the Hilt entry point that the activity component implements so Hilt_VideoPickerActivity
 * can inject a VideoPickerActivity through it.
 */
package com.dorderio.app.activity;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = VideoPickerActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface VideoPickerActivity_GeneratedInjector {
    void injectVideoPickerActivity(VideoPickerActivity activity);
}
