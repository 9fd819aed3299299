/*
 * Entry point installed in the activity component; Hilt_LandingActivity casts its component to
 * this type to inject a LandingActivity.
 */
package com.dorderio.app;

@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = LandingActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface LandingActivityComponent{
  /** Injects dependencies into the injectee. */
  void injectLandingActivity(LandingActivity viewer);
}
