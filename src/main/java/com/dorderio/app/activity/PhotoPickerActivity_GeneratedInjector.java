/*
 * Declares the Hilt entry point that the activity component implements so Hilt_PhotoPickerActivity
 * can inject a PhotoPickerActivity through it.
 */
package com.dorderio.app.activity;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = PhotoPickerActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface PhotoPickerActivity_GeneratedInjector {
    void injectPhotoPickerActivity(PhotoPickerActivity activity);
}
