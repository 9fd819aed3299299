package com.dorderio.app.activity.main;

import codegen.OriginatingElement;

import components.ActivityComponent;

import entrypoint.GeneratedEntryPoint;

import install.InstallIn;

/**
 * Hilt entry point in the activity component. inject fills OrderPrintActivity's injected fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = OrderPrintActivity.class)
@GeneratedEntryPoint
public interface OrderPrintActivitySubcomponent {
  void inject(OrderPrintActivity activity);
}
