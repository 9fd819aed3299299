/*
 * Finishes a Facebook login by fetching the pages the user manages and passing them as
 * SocialAccount entries to the authenticator. The class is called with the login token and granted
 * permissions. If that check passes, it shows progress and starts an asynchronous Graph request,
 * whose response is then parsed by the companion's callback. Any failure path ends with a toast or
 * a dialog.
 */
package com.dorderio.app.utilities

import android.os.Bundle
import android.view.View
import com.dorderio.core.base.getString
import com.dorderio.core.util.createDialogWithText
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.showToast
import com.dorderio.core.util.ErrorReporter
import com.dorderio.pdf.R
import com.facebook.AccessToken
import com.facebook.GraphRequest

class StartAuthFacebookCallback(

    private val readPermissions: Set<String>,
    private val authenticator: SocialNetworkAuthenticator

) : Function2<AccessToken?, Collection<String>?, Unit> {

    override fun invoke(token: AccessToken?, granted: Collection<String>?) {
        // A null token, or a granted set that hasAllPermissions rejects, falls through to the
        // toast and refusal dialog below.
        if (token != null && readPermissions.hasAllPermissions(granted)) {
            authenticator.setProgressVisibility(View.VISIBLE)

            // The expiry comes from the user token, as epoch milliseconds from Date.time, and is
            // reused for every page token.
            val responseCallback = handlePagesResponse(authenticator, token.expires.time)
            GraphRequest.newGraphPathRequest(token, "me/accounts", responseCallback).apply {
                parameters = unlimitedItems.apply {
                    putString("fields", "access_token,tasks,name,picture.type(normal)")
                }
            }.executeAsync()
        } else {
            authenticator.activity?.showToast(R.string.please_accept_all_the_requested_permissions_to_continue)

            // Progress is hidden from the dialog's init block, and cancelling the dialog does
            // nothing more.
            authenticator.activity?.createDialogWithText(
                getString(R.string.s1_does_not_allow_other_apps_to_post_directly_to_your_profile_etc_s1, App.FACEBOOK.title),
                getString(R.string.sorry),
                init = {
                    onCancelled {}
                    authenticator.setProgressVisibility(View.GONE)
                }
            )?.showDialog()
        }
    }

    companion object {
        private fun handlePagesResponse(authenticator: SocialNetworkAuthenticator, expiresAt: Long): GraphRequest.Callback = GraphRequest.Callback { response ->
            ErrorReporter.log("Facebook scheduler page access: ${response.error ?: "ok"}")

            // Page parsing runs only when toastError returns false.
            if (!response.toastError(authenticator.activity)) {
                val pages = mutableListOf<SocialAccount>()

                // A null body or a missing data array leaves pages empty, which leads to the
                // refusal dialog.
                response.jsonObject?.optJSONArray("data")?.run {
                    // getString and getJSONObject throw on a missing key, so one malformed page
                    // entry aborts the whole callback.
                    mapTo(pages) { json -> SocialAccount(json.getString("id"), SocialNetwork.FACEBOOK.code, json.getString("access_token"), expiresAt).apply {
                        name = json.getString("name")
                        avatar = json.getJSONObject("picture").getJSONObject("data").getString("url")

                        // The lambda given to allPublishingTasksAreGranted stores each asset id as
                        // accountId, and its result is passed to addAssets.
                        addAssets(json.getJSONObject("tasks").allPublishingTasksAreGranted() { assetId ->
                            accountId = assetId
                        })
                    } }
                }

                // On success progress stays visible here, and hiding it is left to whatever
                // selectPages does.
                if (pages.isNotEmpty()) {
                    authenticator.selectPages(pages)
                } else {
                    authenticator.activity?.createDialogWithText(
                        getString(R.string.s1_does_not_allow_other_apps_to_post_directly_to_your_profile_etc_s1, App.FACEBOOK.title),
                        getString(R.string.sorry),
                        init = {
                            onCancelled {}
                            authenticator.setProgressVisibility(View.GONE)
                        }
                    )?.showDialog()
                }
            } else {
                authenticator.setProgressVisibility(View.GONE)
            }
        }
    }
}
