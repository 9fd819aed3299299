package com.dorderio.app.utilities

import android.content.DialogInterface

// No extra action on click
internal val DoubleCheckClick: (DialogInterface) -> Unit = {}
