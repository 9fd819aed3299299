package com.pspdfkit.utils

import androidx.compose.ui.Modifier

/**
 * A replacement for standard Modifier.testTag() that leaves the modifier unchanged.
 */
@Suppress("UnusedReceiverParameter")
fun Modifier.debugTestTag(tag: String): Modifier {
  // The tag is never applied; the receiver is returned as is.
  return this
}
