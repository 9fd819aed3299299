/*
 * Cancel callback for the resize prompt that intentionally does nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal val NO_OP_CANCEL_RESIZE: (DialogInterface) -> Unit = { }
