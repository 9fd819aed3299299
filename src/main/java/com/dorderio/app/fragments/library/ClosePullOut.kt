package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.core.activity.ToolbarActivity

/** Closes the editor's text pull-out, which shows the brand kit's texts. */
fun ToolbarActivity.closePullOut(animated: Boolean) = removeScreen(Screen.PULL_OUT_TEXT_PICKER)
