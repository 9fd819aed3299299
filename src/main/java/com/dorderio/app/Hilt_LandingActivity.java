/*
 * Base for LandingActivity that injects its fields once, through LandingActivityComponent, as soon
 * as a context becomes available.
 */
package com.dorderio.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.TourActivity;

public abstract class Hilt_LandingActivity extends TourActivity {
  public boolean injected = false;

  @Override
  public void injectOnContextAvailable() {
    // Setting the flag first stops later context callbacks from injecting again.
    if (!injected) {
      injected = true;
      ((LandingActivityComponent) generatedComponent()).injectLandingActivity((LandingActivity) this);
    }
  }

  private void inject() {
    // Injection runs once a context is available to the activity.
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            injectOnContextAvailable();
          }
        });
  }

  /**
   * Registering the listener in the constructor ensures it exists before the activity's context
   * becomes available.
   */
  public Hilt_LandingActivity() {
    super();
    inject();
  }
}
