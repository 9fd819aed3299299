/*
 * Adapts a dialog's dismissal to a static callback on DesignEditorActivity, using the activity
 * reference given at construction.
 */
package com.dorderio.app.activity.main;

import android.content.DialogInterface;

public final class DesignEditorDismissListener implements DialogInterface.OnDismissListener {
  public final DesignEditorActivity designEditorActivity;

  public DesignEditorDismissListener(DesignEditorActivity designEditorActivity) {
    this.designEditorActivity = designEditorActivity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
     // The dismissed dialog is not forwarded; the callback receives the stored activity and null
     // as its second argument.
     DesignEditorActivity.onDialogDismissed(designEditorActivity,null);
  }
}
