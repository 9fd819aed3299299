package com.dorderio.app.activity.main

import android.content.DialogInterface
import kotlin.jvm.internal.Lambda

/**
 * The listener for the dismiss button shown next to the contact button; does nothing.
 *
 * **/
internal object IgnoreClickListener : Lambda<Unit>(1), (DialogInterface) -> Unit {
    /**
     * The dialog closes on the click, so nothing else is needed.
     */
    override fun invoke(dialog: DialogInterface) = Unit
}
