/*
 * Handles the profile picture response: a true success flag saves the URL to default preferences
 * and refreshes the picture, otherwise an error is shown when allowed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.putNullableString
import com.dorderio.pdf.R
import org.json.JSONObject

// Stores the new profile picture on success, otherwise reports the failed resize
private suspend fun EditProfileActivity.handleProfilePictureResult(
    url: String,
    response: ApiResponse<JSONObject?>
) {
    // Null data or a missing success key counts as failure.
    if (response.data?.optBoolean("success") == true) {
        getDefaultPreferences().putNullableString("profile_picture", url)
        EditProfileActivity.updateProfilePicture(this, url)
    } else if (canShowError()) {
        showError(response, R.string.failed_to_load_image, "picture_resize")
    }
}
