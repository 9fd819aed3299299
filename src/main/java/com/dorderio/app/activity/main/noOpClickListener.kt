/*
 * Dialog listener that ignores its argument, for buttons needing no extra action.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

val noOpClickListener: (DialogInterface) -> Unit = { }
