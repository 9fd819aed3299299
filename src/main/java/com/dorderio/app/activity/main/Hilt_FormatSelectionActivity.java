/*
 * Injects a FormatSelectionActivity, a RecyclerActivity over T, once its context is available. The
 * constructor adds the listener, and the listener calls injectOnContextAvailable, which passes the
 * activity to FormatSelectionActivity_GeneratedInjector.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.RecyclerActivity;

public abstract class Hilt_FormatSelectionActivity<T> extends RecyclerActivity<T> {
  public boolean injected = false;

  public Hilt_FormatSelectionActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_FormatSelectionActivity.this.injectOnContextAvailable();
      }
    });
  }

  @Override
  public void injectOnContextAvailable() {
    // Only the first call injects; every later call returns here.
    if (injected) {
      return;
    }
    injected = true;
    ((FormatSelectionActivity_GeneratedInjector) this.generatedComponent()).injectFormatSelectionActivity((FormatSelectionActivity) this);
  }
}
