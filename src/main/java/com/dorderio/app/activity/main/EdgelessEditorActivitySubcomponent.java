package com.dorderio.app.activity.main;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.internal.GeneratedEntryPoint;

import dagger.hilt.InstallIn;

/**
 * Hilt entry point in the activity component. inject fills EdgelessEditorActivity's injected fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = EdgelessEditorActivity.class)
@GeneratedEntryPoint
public interface EdgelessEditorActivitySubcomponent {
  void inject(EdgelessEditorActivity activity);
}
