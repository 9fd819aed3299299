/*
 * Hides the toolbar activity's progress indicator, exposed as isFormatsReady.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity

private suspend fun ToolbarActivity.isFormatsReady() = hideProgress()
