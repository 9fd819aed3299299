package com.dorderio.app.activity.main

import android.content.DialogInterface

/**
 * Dialog callback used by [SettingsActivity.showDeleted].
 */
internal object SettingsActivityShowDeleted1_2 : (DialogInterface) -> Unit {
    /**
     * The dialog interface is ignored; no state changes when this callback fires.
     */
    override fun invoke(it: DialogInterface) {
        // Do nothing
    }
}
