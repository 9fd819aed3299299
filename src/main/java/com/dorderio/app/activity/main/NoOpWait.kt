/*
 * Dialog callback that ignores its DialogInterface and does nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal val NO_OP_WAIT: (DialogInterface) -> Unit = { }
