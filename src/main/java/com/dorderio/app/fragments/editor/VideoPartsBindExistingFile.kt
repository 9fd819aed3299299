package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.ioDispatcher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * The disk check runs on the IO dispatcher so binding never touches the file system itself.
 */
suspend fun CoroutineScope.bindExistingFile(item: VideoPart, holder: VideoParts.VideoOrImageViewHolder, position: Int, videoParts: VideoParts) {
    // The file is only handed on if it still exists on disk
    val file: File? = item.file?.takeIf { withContext(ioDispatcher()) { it.exists() } }

    // Binding starts only after the existence check has finished, using the position captured at
    // call time.
    holder.runAtPosition(position) {
        videoParts.bindItemUi(file, item, holder, videoParts, this@bindExistingFile, position)
    }
}
