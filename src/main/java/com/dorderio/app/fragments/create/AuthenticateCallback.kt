/*
 * Handles the result of a Facebook login for the photo picker. If every requested permission was
 * granted, it hides the login progress and then either refreshes the loaded albums or logs and
 * sends a load event. Otherwise it shows the login failure.
 */
package com.dorderio.app.fragments.create

import android.view.View
import com.dorderio.app.EventLogger
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.hasAllPermissions
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.facebook.AccessToken

class AuthenticateCallback(private val permissions: Set<String>, private val picker: FacebookPhotoPicker, private val fromOnCreate: Boolean) : (AccessToken?, Collection<String?>?) -> Unit {
    override fun invoke(accessToken: AccessToken?, grantedPermissions: Collection<String?>?) {
        // The granted collection may be null or hold null entries, and it is checked against the
        // requested set.
        if (this.permissions.hasAllPermissions(grantedPermissions)) {
            picker.loginProgressView()?.visibility = View.GONE

            picker.albumsView()?.visibility = if (picker.albums == null) View.VISIBLE else View.GONE

            // Loaded albums are refreshed. Otherwise the event is logged and the albums are loaded.
            if (picker.albums != null) {
                picker.refresh()
            } else {
                EventLogger.logEvent("cmdLoadFacebookAlbums")
                Event("cmdLoadFacebookAlbums").send()
            }
        } else {
            picker.showLoginFailed()

            // The toast appears only when this callback did not come from the creation path.
            if (!fromOnCreate)
                picker.toast(R.string.please_accept_all_the_requested_permissions_to_continue)
        }
    }
}
