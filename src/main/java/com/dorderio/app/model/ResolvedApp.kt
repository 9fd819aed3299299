package com.dorderio.app.model

import android.content.Context
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.dorderio.core.fragment.PickerItem

/** An installed app that can handle an intent, as a picker entry: its label and icon. */
class ResolvedApp(context: Context, resolveInfo: ResolveInfo) : PickerItem {
    override val packageName: String? = resolveInfo.activityInfo?.packageName

    val label: CharSequence = resolveInfo.loadLabel(context.packageManager)

    override val title: CharSequence get() = label

    override val icon: Drawable? = resolveInfo.loadIcon(context.packageManager)

    override val contentDescription: String get() = label.toString()
}
