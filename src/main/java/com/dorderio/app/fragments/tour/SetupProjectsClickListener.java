/*
 * Stateless dialog click listener that forwards the dialog and the clicked index to
 * SetupProjects.onProjectsDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class SetupProjectsClickListener implements DialogInterface.OnClickListener {
    public SetupProjectsClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupProjects.onProjectsDialogClick(dialogInterface, i);
    }

    public SetupProjectsClickListener(int i) {}
}
