/*
 * Deferred view lookup bound to one holder and one view id: each call searches the holder's
 * itemView again, and the !! throws NullPointerException when no view has that id.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ScheduleViewHolderBindLambda9(private val holder: RecyclerView.ViewHolder, private val id: Int) : Lambda<View>(0), Function0<View> {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
