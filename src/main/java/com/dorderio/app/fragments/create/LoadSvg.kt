/*
 * Parses the bound SVG file into a drawable on a worker thread, then posts SetSvgImage to the UI
 * thread to show it.
 */
package com.dorderio.app.fragments.create

import com.pixplicity.sharp.Sharp
import com.dorderio.app.utilities.toSvgDrawable
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import java.io.File

internal class LoadSvg(val bind: BindPhoto) : (AnkoAsyncContext<PhotoPicker>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<PhotoPicker>) {
        val svg = Sharp.loadFile(File(bind.item.fileUrl)).toSvgDrawable()
        context.uiThread(SetSvgImage(this, svg))
    }
}
