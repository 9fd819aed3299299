/*
 * Callback with no arguments that does nothing when invoked.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

internal val PreviewNoOpAction: () -> Unit = {}
