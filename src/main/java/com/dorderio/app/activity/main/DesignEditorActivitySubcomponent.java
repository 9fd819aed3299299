package com.dorderio.app.activity.main;

import codegen.OriginatingElement;

import components.ActivityComponent;

import entrypoint.GeneratedEntryPoint;

import install.InstallIn;

/**
 * Hilt entry point in the activity component. inject fills DesignEditorActivity's injected fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = DesignEditorActivity.class)
@GeneratedEntryPoint
public interface DesignEditorActivitySubcomponent {
  void inject(DesignEditorActivity activity);
}
