package com.dorderio.app.activity.main;

import codegen.OriginatingElement;

import components.ActivityComponent;

import entrypoint.GeneratedEntryPoint;

import install.InstallIn;

/**
 * Hilt entry point in the activity component. inject fills SchedulePostActivity's injected fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = SchedulePostActivity.class)
@GeneratedEntryPoint
public interface SchedulePostActivitySubcomponent {
  void inject(SchedulePostActivity activity);
}
