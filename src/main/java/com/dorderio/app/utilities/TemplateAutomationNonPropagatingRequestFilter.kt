/*
 * Matches workspace requests whose folder id is not a propagating section in the given list; other
 * types and requests without a folder id never match.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.FormatCategory

internal class TemplateAutomationNonPropagatingRequestFilter(private val sections: List<FormatCategory>) : (AutomationRequest) -> Boolean {
    override fun invoke(it: AutomationRequest) =
        it.type == AutomationType.WORKSPACE && it.folderId != null && sections.none { section ->
            section.id == it.folderId && section.isPropagating
        }
}
