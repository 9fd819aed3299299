/*
 * Callback that ignores its picker item, null or not, and does nothing.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import com.pspdfkit.annotations.stamps.StampPickerItem

internal val PreviewNoOpHandler = { _: StampPickerItem? -> }
