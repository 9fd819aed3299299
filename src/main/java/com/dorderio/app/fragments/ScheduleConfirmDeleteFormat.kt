/*
 * Stateless singleton function that turns a Date into display text by passing it to
 * PostItem.formatDate with true as the second argument.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.PostItem
import java.util.Date
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object ScheduleConfirmDeleteFormat : Lambda<CharSequence>(1), Function1<Date, CharSequence> {
    override fun invoke(date: Date): CharSequence =
        PostItem.formatDate(date, true)
}
