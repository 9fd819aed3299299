package com.dorderio.app.fragments.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

class Layers {
    class ViewHolder() {
        private suspend fun bindThumbnail(thumbnail: String, thumbFile: File, item: EditorElement, position: Int) {
            try {
                // With no comma, lastIndexOf gives -1, so the whole string is decoded; otherwise
                // everything up to the last comma, such as a data URI header, is dropped.
                val base64prefixLocation = thumbnail.lastIndexOf(',')
                val base64 = thumbnail.substring(base64prefixLocation + 1)

                ErrorReporter.debug("base64 substring: $base64")

                val oneOf64Bits = Base64.decode(base64, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(oneOf64Bits, 0, oneOf64Bits.size)

                // decodeByteArray returns null for bytes that are not an image. Then nothing is
                // cached, but applyThumbnail still receives the null bitmap.
                if (bitmap != null) {
                    // Writes the decoded image to the cache file off the main thread
                    FileOutputStream(thumbFile).useSuspending(ioDispatcher()) { fos ->
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                            // thumbUrl changes only if the PNG was fully written.
                            item.thumbUrl = "<data>"
                    }
                }

                withContext(mainDispatcher()) {
                    applyThumbnail(position, this@ViewHolder, bitmap, item, thumbFile)
                }
            } catch (e: Throwable) {
                // Coroutine cancellation must propagate unchanged; catching it here would report
                // it as a warning and touch views of a cancelled bind.
                if (e is CancellationException)
                    throw e
                ErrorReporter.warning(3, e)

                withContext(mainDispatcher()) {
                    // Only touch the views if this holder still shows the same item
                    if (position == currentPosition()) {
                        // A data URI that failed is marked "failed" and rebound; any other source
                        // just has its image cleared.
                        if (thumbnail.startsWith("data:")) {
                            item.thumbUrl = "failed"
                            rebind(position, item)
                        }
                        else {
                            ivThumbnail.alpha = 1f
                            ivThumbnail.setImageDrawable(null)
                        }
                    }
                }
            }
        }
    }

}
