package com.dorderio.app.activity.main

/** The state of the panel that the editor pulls out over its canvas. */
class PullOutState {
    /** A screen is shown in the panel. */
    var isOpen = false

    /** How far the panel is lifted from its place, and whether its top (its header) shows. */
    var offset = 0
    var topVisible = true

    /** The panel is lifted over the keyboard while the keyboard is open (KeyboardHeightListener). */
    var followsKeyboard = true
}
