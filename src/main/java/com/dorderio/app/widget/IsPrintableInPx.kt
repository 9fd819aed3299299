/*
 * Shares CanPrintFile's first three checks but requires at least one of its last two to fail and a
 * non-px unit to be present, so for the same inputs the two conditions are never both true.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPermitted
import com.dorderio.app.utilities.hasPrint
import com.dorderio.app.utilities.isPrintAllowed
import kotlin.jvm.functions.Function3
import org.json.JSONObject

/**
 * Example: for an editable, permitted project whose isPrintable() is null, whose pages are all
 * "px" and whose layout format unit is "mm", the result is true; an empty page list leaves the
 * layout format as the only test.
 */
object IsPrintableInPx : Function3<Project, JSONObject?, Boolean, Boolean> {
    // true when some page, or else the layout format, uses a unit other than px
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = hasPrint() && isPermitted(restrictions, "function_print_file") && project.isEditable() &&
            (project.isPrintable() != true || !isPrintAllowed(restrictions)) &&
            (project.pages.any { it.unit != "px" } || project.layoutFormat().let { format -> format != null && format.unit != null && format.unit != "px" })
}
