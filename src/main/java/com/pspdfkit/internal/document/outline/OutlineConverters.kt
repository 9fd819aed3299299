/*
 * Turns a serialized outline buffer into a tree of OutlineElement objects. parseOutline wraps the
 * bytes, reads the root element and hands each of its direct children to parse, which converts one
 * element and then recurses into that element's children. Elements without a title are dropped
 * together with their whole subtree. The document supplies a document-wide expansion setting and
 * the page labels for go-to actions.
 */
package com.pspdfkit.internal.document.outline

import android.graphics.Typeface
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.document.OutlineElementState
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters
import com.pspdfkit.internal.model.InternalPdfDocument
import java.nio.ByteBuffer
import java.util.ArrayList
import com.pspdfkit.internal.fbs.OutlineElement as FbsOutlineElement

/**
 * Transforms a given flatbuffer [com.pspdfkit.internal.fbs.OutlineElement] into a [OutlineElement]
 * object. The created object contains all the information present in given [com.pspdfkit.internal.fbs.OutlineElement]
 * alongside with the information from [InternalPdfDocument]
 */
fun parseOutline(document: InternalPdfDocument, flatbuffer: ByteArray?): List<OutlineElement> {
    val rootList = mutableListOf<OutlineElement>()

    // A null or zero-length buffer yields an empty list, not null, so callers never need a null
    // check.
    if (flatbuffer == null || flatbuffer.isEmpty()) {
        return rootList
    }

    // Parse result buffer.
    val fbsRoot = FbsOutlineElement.getRootAsOutlineElement(ByteBuffer.wrap(flatbuffer))

    // No rows found.
    if (fbsRoot == null || fbsRoot.childrenLength() <= 0) {
        return rootList
    }

    // The root element itself is never emitted; only its children become top-level entries.
    for (i in 0 until fbsRoot.childrenLength()) {
        val fbsOutlineElement = fbsRoot.children(i)
        val outline = parse(document, fbsOutlineElement)
        if (outline != null) {
            rootList.add(outline)
        }
    }

    return rootList
}

// Parses OutlineElement recursively.
private fun parse(document: InternalPdfDocument, element: FbsOutlineElement): OutlineElement? {
    val title = element.title()
    // If we have a title, we can parse outline.
    if (title == null) {
        // Returning null here also discards every descendant, because recursion into children only
        // happens further down.
        return null
    }

    val outlineBuilder = OutlineElement.Builder(title)

    val outlineElementState = document.getOutlineElementState()
    // A document-wide COLLAPSED or EXPANDED setting overrides each element's own flag; any other
    // value falls back to the flag stored in the buffer.
    val expanded = when (outlineElementState) {
        OutlineElementState.COLLAPSED -> false
        OutlineElementState.EXPANDED -> true
        else -> element.isExpanded()
    }
    outlineBuilder.setExpanded(expanded)

    outlineBuilder.setColor(element.color()?.aarrggbb()?.toInt() ?: android.graphics.Color.BLACK)

    outlineBuilder.setStyle(
        when {
            // Both flags are checked first, so an element that is bold and italic gets BOLD_ITALIC
            // rather than just BOLD.
            element.isBoldStyle() && element.isItalicStyle() -> Typeface.BOLD_ITALIC
            element.isBoldStyle() -> Typeface.BOLD
            element.isItalicStyle() -> Typeface.ITALIC
            else -> Typeface.NORMAL
        },
    )

    var action: Action? = null
    if (element.action() != null) {
        action = ActionFlatbufferConverters.toAction(element.action())
        outlineBuilder.setAction(action)
    }
    // Only a converted go-to action gets a page label, looked up from its target page index.
    if (action != null && action.type == ActionType.GOTO && action is GoToAction) {
        outlineBuilder.setPageLabel(document.getPageLabel(action.pageIndex, false))
    }

    // Leaves get an empty list. The capacity is the child count in the buffer, but children that
    // fail to parse are skipped, so the final list can be shorter.
    val children: MutableList<OutlineElement> = if (element.childrenLength() == 0) {
        ArrayList(0)
    } else {
        ArrayList<OutlineElement>(element.childrenLength()).also { arrayList ->
            for (i in 0 until element.childrenLength()) {
                val fbsChildOutline = element.children(i)
                // Create child and only add if we were able to parse it.
                val childOutline = parse(document, fbsChildOutline)
                if (childOutline != null) {
                    arrayList.add(childOutline)
                }
            }
        }
    }
    outlineBuilder.setChildren(children)

    return outlineBuilder.build()
}
