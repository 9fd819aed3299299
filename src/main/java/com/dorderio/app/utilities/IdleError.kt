package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

/** Tells the user that the action failed, once the screen's progress is gone. */
fun Fragment.idleError() = showError()
