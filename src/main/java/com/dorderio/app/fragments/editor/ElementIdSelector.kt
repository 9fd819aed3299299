/*
 * Provides a selector that maps an editor element to its id.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

val selectId: (EditorElement) -> CharSequence = { it.id }
