/*
 * Insets listener that passes each inset dispatch to ViewerActivity's static applyWindowInsets and
 * returns that method's result unchanged.
 */
package com.dorderio.app.activity.main;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ViewerActivityInsetsListener implements OnApplyWindowInsetsListener {
  public ViewerActivityInsetsListener() {
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    // Whatever applyWindowInsets returns, including insets it has consumed or altered, becomes
    // this listener's result.
    return ViewerActivity.applyWindowInsets(view, insets);
  }

  public ViewerActivityInsetsListener(int i) {
  }
}
