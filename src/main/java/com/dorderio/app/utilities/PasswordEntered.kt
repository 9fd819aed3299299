/*
 * Handles a password typed for a protected PDF. A non-empty password is encrypted and saved under
 * a key built from the file path. Then origFile goes back through handleRawPdf with the held
 * arguments, and the shared flag is set. Null means the entry was accepted, while an empty entry
 * returns a string resource id.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.encrypt
import com.dorderio.pdf.R
import java.io.File
import kotlin.jvm.internal.Ref

class PasswordEntered(
    private val userPrefs: SharedPreferences,
    private val file: File,
    private val activity: ToolbarActivity,
    private val origFile: File,
    private val via: String,
    private val eventPrefix: String,
    private val originalPath: String?,
    private val folderId: Long?,
    private val dismissProgressWhenDone: Boolean,
    private val forceTemporaryProject: Boolean,
    private val action: (Project) -> Unit,
    private val enteredPassword: Ref.BooleanRef
) : (String) -> Int? {
    override fun invoke(passwordEntered: String): Int? {
        if (passwordEntered.isNotEmpty()) {
            // The password is saved before handleRawPdf runs, so it is already in the preferences
            // during that call.
            userPrefs.putNullableString("prefsKeyPdfPasswordForPath_" + file.path, passwordEntered.encrypt())
            activity.handleRawPdf(
                origFile,
                via,
                eventPrefix,
                originalPath,
                folderId,
                dismissProgressWhenDone,
                forceTemporaryProject,
                action
            )
            // The flag is set only after handleRawPdf returns and never on empty input.
            enteredPassword.element = true
            return null
        } else {
            return R.string.please_specify
        }
    }
}
