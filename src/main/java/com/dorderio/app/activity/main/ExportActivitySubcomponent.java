package com.dorderio.app.activity.main;

import codegen.OriginatingElement;

import components.ActivityComponent;

import entrypoint.GeneratedEntryPoint;

import install.InstallIn;

/**
 * Hilt entry point in the activity component. inject fills ExportActivity's injected fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = ExportActivity.class)
@GeneratedEntryPoint
public interface ExportActivitySubcomponent {
  void inject(ExportActivity activity);
}
