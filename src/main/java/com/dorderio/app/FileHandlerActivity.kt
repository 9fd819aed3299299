/*
 * Base for activities that open a file passed in the launching intent. onCreate shows a loading
 * dialog and then checks that the intent carries data or an EXTRA_STREAM. If it does, the code
 * requests the subclass's read permission plus write storage under request code 5002, and calls
 * handleFile once checkPermissions reports them held. A denied result shows a toast and finishes,
 * and a granted result repeats the check. Dismissing the loading dialog finishes the activity.
 */
package com.dorderio.app

import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.PermissionRequester
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.permissionsDenied
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

abstract class FileHandlerActivity : ToolbarActivity(), PermissionRequester {

    override val layoutId: Int
        get() = R.layout.activity_container_no_toolbar

    @get:StringRes
    protected open val permissionErrorId: Int
        get() = R.string.s_need_access_to_your_downloads_folder_to_save_your_file

    abstract val readStoragePermission: String
    protected abstract fun handleFile()

    private var timesAskedForPermission = 0
    private fun checkFileAndPermission() {
        if (intent.data == null && !intent.hasExtra(Intent.EXTRA_STREAM)) {
            toast(R.string.the_selected_file_seems_to_be_missing)
            finish()
        } else {
            // Counted before each request, so the result handler retries after counts 1 and 2 but
            // not after 3.
            ++timesAskedForPermission

            val permissions = arrayOf(readStoragePermission, "android.permission.WRITE_EXTERNAL_STORAGE")

            // On a false result, handleFile is left to the retry path in
            // onRequestPermissionsResult.
            if (checkPermissions(5002, *permissions))
                handleFile()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showProgress(R.string.loading)
        // Any dismissal of the loading dialog ends the activity, so the screen does not stay open
        // behind a closed dialog.
        progressDialog?.setOnDismissListener { finish() }
        checkFileAndPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            5002 -> {
                if (permissionsDenied(grantResults)) {
                    toast(formattedString(permissionErrorId, resourceString(R.string.app_name_full)))
                    finish()
                } else if (grantResults.isNotEmpty()) {
                    // Once three requests have been made, nothing further happens here and the
                    // loading dialog stays shown.
                    if (timesAskedForPermission < 3)
                        checkFileAndPermission()
                }
            }
        }
    }

    /** Shows the progress dialog with a title. */
    fun showProgress(@StringRes titleId: Int, @StringRes messageId: Int) = showProgressDialogWithTitle(titleId, messageId)

    /** Dismisses the dialog shown (the progress). */
    fun dismissDialog() {
        hideProgress()
    }

    /** Dialogs can be shown: the screen is running. */
    val canShowDialogs: Boolean get() = isRunning()
}

/** The activity is running and not finishing, as a property. */
val ToolbarActivity.isRunning: Boolean get() = isRunning()
