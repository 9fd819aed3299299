/*
 * Adds Hilt injection to DesignEditorActivity on top of EditorActivity. The constructor passes the
 * top-bar actions up to EditorActivity, then registers a context-available listener. That listener
 * calls inject, which hands this activity to DesignEditorActivitySubcomponent.
 */
package com.dorderio.app.activity.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.app.ui.compose.editor.EditorTopBarActionType;

public abstract class Hilt_DesignEditorActivity extends EditorActivity {
  public boolean injected = false;

  public Hilt_DesignEditorActivity(EditorTopBarActionType[] barActions) {
    super(barActions);
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_DesignEditorActivity.this.inject();
      }
    });
  }

  @Override
  public void inject() {
    // The flag limits injection to the first call on each instance.
    if (injected) {
      return;
    }
    injected = true;
    ((DesignEditorActivitySubcomponent) this.generatedComponent()).inject((DesignEditorActivity) this);
  }
}
