/*
 * Parses an element's SVG string and extracts its shape in the calling coroutine, then switches to
 * the UI thread to show it. The drawable is set only if the fragment is ready and the holder still
 * shows the requested position.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.utilities.shapeOf
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.isReady
import com.dorderio.core.util.uiThread
import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpDrawable

internal suspend fun ActivityRef<ElementPicker.ElementViewHolder>.loadSvg(element: EditorElement, position: Int) {
    val sharp = Sharp.loadString(element.svgString)

    val shape = sharp.shapeOf()

    uiThread { holder ->
        if (holder.recycler?.fragment?.isReady() == true && position == holder.adapterPosition) {
            holder.recycler?.onLoaded(holder.imageView)
            // The view is prepared for SVG drawing before the drawable is set.
            SharpDrawable.prepareView(holder.imageView)
            holder.imageView.setImageDrawable(shape?.drawable)
        }
    }
}
