package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.app.model.Project

/** Resizes a copy of [project] (from [page], 1-based) to the format [offeringId] of [width] × [height] px, opened in the editor. */
fun resizeProject(activity: Activity, project: Project, page: Int, offeringId: Long, @Suppress("UNUSED_PARAMETER") themeId: Long, width: Float, height: Float) =
    resizeDesign(activity, project, page, width, height, "px", offeringId)
