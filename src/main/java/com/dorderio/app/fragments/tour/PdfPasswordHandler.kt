/*
 * Checks a password entered for a project and applies it, returning a string resource id for an
 * error message, or null when the password was accepted.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.protectPdf
import com.dorderio.pdf.R

internal class PdfPasswordHandler(
    private val project: Project,
    private val point: PdfEditingEntryPoint,
    private val andDo: (() -> Unit)?
) : (String) -> Int? {
    override fun invoke(password: String): Int? {
        return when {
            password.isEmpty() -> R.string.please_specify
            password == project.password -> R.string.this_password_is_already_set
            else -> {
                // Raw PDF projects are protected through the toolbar activity, which is skipped if
                // there is none, though andDo still runs.
                if (project.isRawPdf) {
                    point.toolbarActivity?.protectPdf(
                        project,
                        password = password,
                        encryptedContent = true,
                        openAfterwards = false
                    )

                    andDo?.invoke()
                } else {
                    point.setProjectPassword(project, password)
                    andDo?.invoke()
                }
                null
            }
        }
    }
}
