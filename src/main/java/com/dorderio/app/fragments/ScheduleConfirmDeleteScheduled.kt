/*
 * Dialog callback that holds one Schedule and one PostItem; each call ignores the dialog and calls
 * delete on that schedule with that item.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.model.PostItem
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class ScheduleConfirmDeleteScheduled(private val schedule: Schedule, private val postItem: PostItem) : Lambda<Unit>(1), Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) =
        schedule.delete(postItem)
}
