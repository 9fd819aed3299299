/*
 * Converts a native content-editing result into text blocks keyed by id and passes the map to a
 * TextBlockCollector. That collector merges it with the handler's modified blocks. Parsing runs on
 * the IO dispatcher through flowOn, while collection stays in the caller's context.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun ContentEditingModeHandler.loadTextBlocks(
    pageSize: Size,
    nativeContentEditingResult: NativeContentEditingResult
) {

    // The flow is cold, so the conversion runs only when it is collected below, and it emits one
    // map. If two blocks share an id, the later one is kept.
    val parseTextBlockDetails = flow {
        emit(
                GetTextBlocks.getFullResultConverter(pageSize)
                        .convertJSONResult(nativeContentEditingResult)
                        .associateByTo(HashMap<UUID, TextBlock>()) { it.id }
        )
    }.flowOn(Dispatchers.IO)

    // A parse failure is logged with the page index and nothing is emitted, so the handler's text
    // blocks are left unchanged.
    parseTextBlockDetails
            .catch { throwable -> PdfLog.e("PSPDF.ContEditModeHand", "parseTextBlockDetails($pageIndex)", throwable) }
            .collect(TextBlockCollector(this))

}
