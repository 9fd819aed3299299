package com.dorderio.core.util

import androidx.appcompat.app.AlertDialog

/** Shows the dialog (see [showDialogWithDescriptions]) with [key] as its positive button's test key. */
fun AlertBuilder<AlertDialog>?.showWithTestKey(key: String): AlertDialog? =
    showDialogWithDescriptions(positiveContentDescription = key)
