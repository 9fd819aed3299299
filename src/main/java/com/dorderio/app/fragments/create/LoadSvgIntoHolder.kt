/*
 * Puts a parsed SVG into a picker holder's image view. This happens only when the fragment is
 * alive and the holder still shows the position the load began for.
 */
package com.dorderio.app.fragments.create

import android.view.ViewGroup
import com.dorderio.core.util.isAlive
import com.pixplicity.sharp.SharpDrawable
import com.pixplicity.sharp.SharpPicture

class LoadSvgIntoHolder(
    private val position: Int,
    private val svg: SharpPicture?
) : suspend (MediaPicker.ViewHolder) -> Unit {

    override suspend fun invoke(holder: MediaPicker.ViewHolder) {
        val recycler = holder.recycler
        val fragment = recycler?.fragment

        if (fragment != null && fragment.isAlive && position == holder.currentPosition) {
            holder.recycler?.headerView = holder.imageView
            SharpDrawable.b(holder.imageView)

            // A wrap-content height lets the view size itself to the drawable that is set next.
            holder.imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.imageView.setImageDrawable(svg?.c())
        }
    }
}
