/*
 * Injects a SchedulePostActivity, a RecyclerActivity over T, once its context exists. The listener
 * added in the constructor calls injectOnContextAvailable, which goes through
 * SchedulePostActivitySubcomponent.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.RecyclerActivity;

public abstract class Hilt_SchedulePostActivity<T> extends RecyclerActivity<T> {
  public boolean injected = false;

  public Hilt_SchedulePostActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_SchedulePostActivity.this.injectOnContextAvailable();
      }
    });
  }

  @Override
  public void injectOnContextAvailable() {
    // The flag is set before injecting, so later calls return immediately.
    if (injected) {
      return;
    }
    injected = true;
    ((SchedulePostActivitySubcomponent) this.generatedComponent()).inject((SchedulePostActivity) this);
  }
}
