/*
 * Declares the Hilt entry point that the activity component implements so Hilt_EditProfileActivity
 * can inject an EditProfileActivity through it.
 */
package com.dorderio.app.activity.main;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = EditProfileActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface EditProfileActivity_GeneratedInjector {
    void injectEditProfileActivity(EditProfileActivity activity);
}
