package com.pspdfkit.internal.utilities

import android.view.View

/**
 * Utility extension for toggling the visibility of a view using the [visibility] property.
 */
internal var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // Hiding uses GONE, so the view frees its layout space; the getter also reports INVISIBLE
        // as false.
        visibility = if (value) View.VISIBLE else View.GONE
    }
