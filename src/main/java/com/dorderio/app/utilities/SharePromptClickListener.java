/*
 * Dialog click listener that hands the dialog and its which value unchanged to
 * ShareYourLove.onPromptClick. It keeps no state of its own.
 */
package com.dorderio.app.utilities;

import android.content.DialogInterface;

public final class SharePromptClickListener implements DialogInterface.OnClickListener {
  public SharePromptClickListener() {}

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialog, int which) {
    ShareYourLove.onPromptClick(dialog, which);
  }

  public SharePromptClickListener(int i) {}
}
