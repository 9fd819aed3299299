/*
 * Click listener that forwards each click to MainActivity's static handleClick, passing the
 * clicked view along.
 */
package com.dorderio.app.activity.main;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
  public MainActivityClickListener() {
  }

  @Override
  public final void onClick(View view) {
    MainActivity.handleClick(view);
  }

  public MainActivityClickListener(int i) {
  }
}
