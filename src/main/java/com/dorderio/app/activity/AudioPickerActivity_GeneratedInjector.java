/*
 * Declares the Hilt entry point that the activity component implements so Hilt_AudioPickerActivity
 * can inject an AudioPickerActivity through it.
 */
package com.dorderio.app.activity;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = AudioPickerActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface AudioPickerActivity_GeneratedInjector {
    void injectAudioPickerActivity(AudioPickerActivity activity);
}
