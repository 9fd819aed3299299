package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.models.TextBlock
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

internal class TextBlockCollector(
    private val handler: ContentEditingModeHandler
) : FlowCollector<HashMap<UUID, TextBlock>> {
    /**
     * Map plus builds a new map, so neither input map is mutated.
     */
    override suspend fun emit(value: HashMap<UUID, TextBlock>) {
        // Modified text blocks take precedence over the freshly parsed ones.
        handler.textBlocks = value + handler.modifiedTextBlocks
    }
}
