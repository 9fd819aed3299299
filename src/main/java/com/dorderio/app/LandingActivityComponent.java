package com.dorderio.app;

/**
 * DaggerComponents.ActivityComponent lists this interface among its supertypes and so implements
 * it.
 */
@b8.e_2(d8.a_2.class)
@p8.a_2(
    topLevelClass = LandingActivity.class)
@r8.e_2
public interface LandingActivityComponent{
  /** Injects dependencies into the injectee. */
  void injectLandingActivity(LandingActivity viewer);
}
