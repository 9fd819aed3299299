package com.dorderio.app.activity.main

/** The state of the panel that the editor pulls out over its canvas. */
class PullOutState {
    /** A screen is shown in the panel. */
    var isOpen = false
}
