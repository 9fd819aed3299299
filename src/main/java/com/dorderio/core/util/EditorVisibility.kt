package com.dorderio.core.util

import com.dorderio.core.fragment.ScreenFragment

/** The screen's editor is on screen: the screen is shown to the user. */
val ScreenFragment.isEditorVisible: Boolean get() = isVisibleToUser
