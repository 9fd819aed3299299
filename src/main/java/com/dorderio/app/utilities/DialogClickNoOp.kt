package com.dorderio.app.utilities

import android.content.DialogInterface

// Button handler that does nothing beyond letting the dialog close
fun DialogClick(): (DialogInterface) -> Unit = {}
