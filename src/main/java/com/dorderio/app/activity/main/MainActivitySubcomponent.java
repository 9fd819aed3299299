package com.dorderio.app.activity.main;

import codegen.OriginatingElement;

import components.ActivityComponent;

import entrypoint.GeneratedEntryPoint;

import install.InstallIn;

/**
 * Hilt entry point in the activity component. inject fills MainActivity's injected fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MainActivity.class)
@GeneratedEntryPoint
public interface MainActivitySubcomponent {
  void inject(MainActivity activity);
}
