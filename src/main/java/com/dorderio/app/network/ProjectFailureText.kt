/*
 * Turns a project into its failure line, the failed_to_process_s string filled with its title.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project
import com.dorderio.core.base.formattedString
import com.dorderio.pdf.R

internal object ProjectFailureText : (Project) -> CharSequence {
    override fun invoke(project: Project) = formattedString(R.string.failed_to_process_s, project.title)
}
