/*
 * Builds the native command that inserts content taken from a source text block, at a given
 * history version and optional cluster range, into a destination text block. The constructor packs
 * its arguments into a serializable Input, which the base class gets along with the matching
 * serializer and native command code.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.HistoryIndex
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

class InsertContentRef(
    destTextBlock: TextBlock,
    pageSize: Size,
    insertAtCluster: Int? = null,
    srcTextBlockId: UUID,
    srcVersion: HistoryIndex,
    srcRange: ClusterRange? = null,
) :
    ContentEditingCommandReturningUpdateInfo<InsertContentRef.Input>(destTextBlock, pageSize) {

    override val nativeCommand get() = NativeContentEditingCommand.INSERT_CONTENT_REF
    override val inputSerializer: KSerializer<Input> = Input.serializer()
    /**
     * The block id and control state come from the destination block; the source block appears
     * only inside contentRef.
     */
    override val inputParameters =
        Input(
            textBlockId = destTextBlock.id,
            externalControlState = destTextBlock.externalControlState,
            contentRef = ContentRef(srcTextBlockId, srcVersion, srcRange),
            cursor = insertAtCluster
        )

    /**
     * UUID needs the custom UUIDSerializer because kotlinx.serialization has no built-in
     * serializer for it.
     */
    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val contentRef: ContentRef,
        val cursor: Int? = null,
    )
}
