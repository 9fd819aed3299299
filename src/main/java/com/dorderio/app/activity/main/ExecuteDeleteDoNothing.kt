/*
 * Dialog callback that does nothing; KnownErrorsAlert passes it as its OK handler.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object ExecuteDeleteDoNothing : (@ParameterName("it") DialogInterface) -> Unit {
           override fun invoke(it: DialogInterface) {
            /* Do nothing */
        }

}
