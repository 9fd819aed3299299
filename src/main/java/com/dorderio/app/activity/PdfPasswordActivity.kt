package com.dorderio.app.activity

import android.os.Bundle
import android.text.InputType
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.model.updateCachedProject
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.encrypt
import com.dorderio.core.util.showEditTextDialog
import com.dorderio.pdf.R
import java.io.File
import kotlinx.coroutines.launch

/**
 * Asks for the password of a protected PDF that an action (a merge, a conversion) could not open:
 * "item" is the file's path, "index" the FileAction that led here (ENTER_PASSWORD, or
 * REENTER_PASSWORD after a wrong one). A password that opens the file is kept for its path and on
 * its project, so that the action can run again; a wrong one is asked for again.
 */
class PdfPasswordActivity : ToolbarActivity() {
    override val layoutId get() = R.layout.activity_container_no_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val path = intent.getStringExtra("item") ?: return finish()
        val action = FileAction.values().getOrNull(intent.getIntExtra("index", -1))
        askForPassword(File(path), action == FileAction.REENTER_PASSWORD)
    }

    private fun askForPassword(file: File, again: Boolean) {
        var submitted = false
        showEditTextDialog(
            if (again) R.string.wrong_password else R.string.pdf_is_protected_by_a_password,
            R.string.please_enter_password,
            inputTypeFlags = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        ) { password ->
            if (password.isEmpty())
                return@showEditTextDialog R.string.please_specify
            submitted = true
            lifecycleScope.launch { checkPassword(file, password) }
            null
        }?.setOnDismissListener {
            // Closing the dialog without a password ends the screen.
            if (!submitted) finish()
        } ?: finish()
    }

    private suspend fun checkPassword(file: File, password: String) {
        val opens = openPdf(file, file.name, Project().apply { this.password = password })?.use { true } == true
        if (!opens) {
            askForPassword(file, again = true)
            return
        }

        userPreferences.putNullableString("prefsKeyPdfPasswordForPath_${file.path}", password.encrypt())
        getCachedProject(file.path)?.let { project ->
            project.password = password
            updateCachedProject(project)
            Event("cmdProjectUpdated", project).post()
        }
        finish()
    }
}
