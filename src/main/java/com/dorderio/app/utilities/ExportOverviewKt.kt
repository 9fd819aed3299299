package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size

/** The design passed in "argProject" as JSON; null when none is. */
val Bundle.project: Project?
    get() = getString("argProject")?.let { Project.fromJson(it) }

/** What a page shows while its image isn't there: a light page of [size]. */
fun pagePlaceholder(context: Context?, size: Size): Drawable = GradientDrawable().apply {
    setColor(Color.rgb(238, 238, 238))
    setStroke(1, Color.rgb(200, 200, 200))
    setSize(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1))
}
