package com.dorderio.app.activity.main;

import codegen.OriginatingElement;

import components.ActivityComponent;

import entrypoint.GeneratedEntryPoint;

import install.InstallIn;

/**
 * Hilt entry point in the activity component. inject fills PageOrderActivity's injected fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = PageOrderActivity.class)
@GeneratedEntryPoint
public interface PageOrderActivitySubcomponent {
  void inject(PageOrderActivity activity);
}
