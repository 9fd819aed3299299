/*
 * Predicate that is true only for editor elements whose type is textInsideSticker.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType

object TextInsideStickerFilter : (EditorElement) -> Boolean {

    override fun invoke(element: EditorElement): Boolean =
        element.type == ElementType.textInsideSticker

}
