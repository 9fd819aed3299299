package com.pspdfkit.internal.permission

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pspdfkit.R

/**
 * Fragment with no UI of its own that requests the permissions, reports the outcome through the
 * callback and removes itself from the parent fragment manager when done.
 */
class PermissionFragment() : Fragment() {
    // The permissions travel in the arguments, so a fragment recreated through the no-arg
    // constructor still has them.
    constructor(permissions: Array<String>) : this() {
        arguments = Bundle().apply { putStringArray(ARG_PERMISSIONS, permissions) }
    }

    val permissions: Array<String>
        get() = requireArguments().getStringArray(ARG_PERMISSIONS)!!

    /**
     * A rationale to display on the permission settings dialog
     * in case the user denied the permission.
     */
    @StringRes
    var permissionsRationale = 0
    /**
     * Callback invoked with the result of the permission request.
     */
    var onPermissionGrantedCallback: ((Boolean) -> Unit)? = null
    private var shouldFinish: Boolean = false
    var hasPendingRequest: Boolean = false
        private set

    //region Permissions
    // True unless every requested permission is handled by the external storage permission handler.
    private val requiresAllPermissionsGranted: Boolean
        get() {
            // An empty permissions array yields false, so any non-empty result with a grant counts
            // as success.
            for (permission in permissions) {
                if (!AndroidPermissionHandler.getExternalStoragePermissionHandler().handlesPermission(permission)) {
                    return true
                }
            }
            return false
        }

    /**
     * The context is null while the fragment is not attached; no dialog is shown then.
     */
    private fun showPermissionSettingsDialog(context: Context?) {
        if (context == null) {
            // No context to show the dialog with.
            return
        }
        AlertDialog.Builder(context)
            .setMessage(context.getString(permissionsRationale))
            .setNegativeButton(context.getString(R.string.pspdf__cancel)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .setPositiveButton(context.getString(R.string.pspdf__open_settings)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI for this app, so the settings screen opens on this app's detail
                // page.
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.setData(uri)
                this.settingsMenuLauncher.launch(intent)
            }
            .setOnDismissListener { finish(false) }
            .setCancelable(true)
            .show()
    }

    /**
     * Only call after onCreate; the launcher is lateinit and unset before then.
     */
    fun requestPermissions() {
        hasPendingRequest = true
        permissionsRequestLauncher.launch(permissions)
    }

    //endregion
    //region Permission result launcher
    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<Array<String>>

    //endregion
    //region Settings dialog
    private lateinit var settingsMenuLauncher: ActivityResultLauncher<Intent>

    //endregion
    //region Fragment lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasPendingRequest = savedInstanceState?.getBoolean(STATE_PENDING_REQUEST, false) ?: false
        permissionsRationale = savedInstanceState?.getInt(STATE_RATIONALE, permissionsRationale) ?: permissionsRationale

        // Launchers are registered in onCreate because registration has to happen before the
        // fragment is started. With all permissions required, every permission must be in the
        // results with none denied; otherwise one grant is enough, e.g. two storage permissions
        // with one granted succeeds.
        permissionsRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults ->
            hasPendingRequest = false
            if (
                (requiresAllPermissionsGranted && grantResults.size == permissions.size && (grantResults.isEmpty() || !grantResults.containsValue(false))) ||
                (!requiresAllPermissionsGranted && !grantResults.isEmpty() && grantResults.containsValue(true))
            ) {
                // Success!
                finish(true)
            } else {
                // Permission was denied. The user can select "never ask again" - we check that now.
                // Check is performed by request permission rationale, which in cases where
                // the user marked "do not ask again" will return false.
                if (!shouldShowRequestPermissionRationale(permissions.first()) && context != null) {
                    // User denied permission with "never ask again". The dialog finishes on dismiss.
                    showPermissionSettingsDialog(context)
                } else {
                    finish(false)
                }
            }
        }
        settingsMenuLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The settings screen result is not used.
        }
    }

    override fun onResume() {
        super.onResume()

        // If we are asked to finish and can safely do so (execute fragment transaction), we do it now.
        if (shouldFinish) {
            // Cleared first so a later resume does not try to remove the fragment again.
            shouldFinish = false
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(STATE_PENDING_REQUEST, hasPendingRequest)
        outState.putInt(STATE_RATIONALE, permissionsRationale)
    }

    //endregion
    //region Fragment management
    private fun finish(result: Boolean) {
        // Let callback know.
        onPermissionGrantedCallback?.invoke(result)

        // The result might come while the fragment is not resumed, so the removal
        // is postponed until it is resumed again.
        if (isResumed) {
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        } else {
            // Committing a removal after state is saved would throw, so it waits for onResume.
            shouldFinish = true
        }
    }

    //endregion
    companion object {
        private const val REQUEST_PERMISSION_SETTING = 9042
        private const val REQUEST_PERMISSIONS = 9041
        private const val STATE_PENDING_REQUEST = "hasPendingRequest"
        private const val STATE_RATIONALE = "permissionsRationale"
        private const val ARG_PERMISSIONS = "permissions"
    }
}
