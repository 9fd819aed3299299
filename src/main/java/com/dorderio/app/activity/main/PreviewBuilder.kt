/*
 * Runs inside an Anko async block. It parses the preview SVG string with Sharp, then switches to
 * the UI thread to prepare the preview ImageView and set the resulting drawable on it.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView

import com.dorderio.pdf.R
import com.pixplicity.sharp.Sharp

import com.dorderio.app.utilities.toSvgPicture

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class PreviewBuilder(
        private val activity: EdgelessEditorActivity,
        private val previewSvg: String
) : (AnkoAsyncContext<EdgelessEditorActivity>) -> Unit {
    override fun invoke(asyncActivity: AnkoAsyncContext<EdgelessEditorActivity>) {
        // If the conversion yields null, the UI thread block is never queued and the preview stays
        // as it was.
        Sharp.loadString(previewSvg).toSvgPicture()?.let { svgPicture ->
            asyncActivity.uiThread {
                SvgViews.prepare(activity.findViewById<ImageView>(R.id.ivPreview))

                activity.findViewById<ImageView>(R.id.ivPreview).setImageDrawable(svgPicture.drawable)
            }
        }
    }
}
