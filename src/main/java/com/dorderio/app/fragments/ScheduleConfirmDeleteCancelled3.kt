/*
 * Stateless singleton callback that takes a DialogInterface, ignores it and does nothing,
 * returning Unit.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object ScheduleConfirmDeleteCancelled3 : Lambda<Unit>(1), Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {}
}
