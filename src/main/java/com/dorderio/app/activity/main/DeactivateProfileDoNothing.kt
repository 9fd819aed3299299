/*
 * Dialog callback whose invoke ignores the DialogInterface and performs no action.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object DeactivateProfileDoNothing : (@ParameterName("it") DialogInterface) -> Unit {
           override fun invoke(it: DialogInterface) {
            /* Do nothing */
        }

}
