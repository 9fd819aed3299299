package com.dorderio.app.activity.main

import android.content.DialogInterface
import kotlin.jvm.internal.Lambda

/**
 * The listener for the *Contact* button click.
 *
 * @param[orderActivity] The [OrderPrintActivity] from which the listener is being passed over.
 **/
internal class ContactClickListener(
    private val orderActivity: OrderPrintActivity,
) : Lambda<Unit>(1), (DialogInterface) -> Unit {
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
    ) {
        // The dialog argument is unused, and all the contact handling happens in the activity.
        orderActivity.contact()
    }
}
