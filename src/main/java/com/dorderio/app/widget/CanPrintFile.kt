/*
 * Allows printing only when all five checks pass in this order: print support, the print-file key
 * in the restrictions, an editable project, a printable project, and isPrintAllowed on the
 * restrictions.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPermitted
import com.dorderio.app.utilities.hasPrint
import com.dorderio.app.utilities.isPrintAllowed
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanPrintFile : Function3<Project, JSONObject?, Boolean, Boolean> {
    /**
     * The == true comparison counts any isPrintable() result other than true as not printable, and
     * && stops at the first failed check.
     */
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = hasPrint() && isPermitted(restrictions, "function_print_file") && project.isEditable() &&
            project.isPrintable() == true && isPrintAllowed(restrictions)
}
