/*
 * Exposes the negation of isPdfUnlocked as a read-only property on toolbar activities.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity

val ToolbarActivity.isPdfLocked: Boolean
    get() = !isPdfUnlocked()
