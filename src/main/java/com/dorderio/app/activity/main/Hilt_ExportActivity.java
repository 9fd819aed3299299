/*
 * Adds Hilt injection to ExportActivity over a RecyclerActivity. The type parameter T passes
 * straight through to RecyclerActivity. A listener registered in the constructor calls
 * injectOnContextAvailable, which injects through ExportActivitySubcomponent.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.RecyclerActivity;

public abstract class Hilt_ExportActivity<T> extends RecyclerActivity<T> {
  public boolean injected = false;

  public Hilt_ExportActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_ExportActivity.this.injectOnContextAvailable();
      }
    });
  }

  @Override
  public void injectOnContextAvailable() {
    // Checking and setting the flag first keeps injection to a single run.
    if (injected) {
      return;
    }
    injected = true;
    ((ExportActivitySubcomponent) this.generatedComponent()).inject((ExportActivity) this);
  }
}
