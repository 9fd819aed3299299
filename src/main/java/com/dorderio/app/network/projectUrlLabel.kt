/*
 * Builds a display label from the project's file URL through hideUrl.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hideUrl

internal fun Project.projectUrlLabel(): CharSequence =
    hideUrl(fileUrl())
