/*
 * Extension that reports whether an editor element's type is group.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType

fun EditorElement.isGroup() = type == ElementType.group
