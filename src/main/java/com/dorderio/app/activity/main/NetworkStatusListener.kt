/*
 * Reacts to a network status report by comparing the string from networkStatus with the one
 * ShowProgressListener stored in activity.status. A changed online, non-slow status just refreshes
 * the activity. Anything else hides the keyboard and the progress overlay and shows a
 * non-cancelable alert whose title and hint depend on the old and new status. The alert's buttons
 * go to NetworkErrorDialogListener.
 */
package com.dorderio.app.activity.main

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.widget.FrameLayout

import com.dorderio.app.R

import com.dorderio.core.base.fadeOut
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.base.stringResource
import com.dorderio.core.util.createAlert
import com.dorderio.core.util.isConnectedToWifi
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.networkCapabilities
import com.dorderio.core.util.networkInfo
import com.dorderio.core.util.networkStatus
import com.dorderio.core.util.showDialog

import org.json.JSONArray
import org.json.JSONObject

internal class NetworkStatusListener(
    val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        handleNetworkStatus(p1, p2, p3)
    }

    private fun handleNetworkStatus(jo: JSONObject?, ja: JSONArray?, id: String?) {
        // The save that ShowProgressListener flagged has ended, so the saving and offline flags
        // are cleared whichever branch runs.
        activity.isSavingPage = false
        activity.isOfflineMode = false

        val currentStatus = networkStatus(activity)
        val isOnline = "(online)" in currentStatus
        val networkIsSlow = "(SLOW!)" in currentStatus
        logInfo("NETWORK STATUS: $currentStatus")

        // Example: "(online)" against a stored status without it refreshes, but the same
        // "(online)" string as the stored one falls through to the alert.
        if (isOnline && !networkIsSlow && currentStatus != activity.status) {
            activity.refresh()
        } else {
            // hadConnection needs "(online)" both now and in the stored status, and hadWifi is
            // true when either status contains "(SLOW!)".
            val hadConnection = isOnline && "(online)" in activity.status
            val hadWifi = networkIsSlow || "(SLOW!)" in activity.status

            activity.hideKeyboard()

            activity.findViewById<FrameLayout>(R.id.flProgress).fadeOut()

            val title = if (hadConnection && !hadWifi) stringResource(com.dorderio.pdf.R.string.we_are_having_trouble_saving_your_project) else stringResource(com.dorderio.pdf.R.string.you_have_lost_your_internet_connection)
            // The middle hint is empty when hadConnection is false, which leaves two line breaks
            // between the first and last sentences.
            val message = stringResource(com.dorderio.pdf.R.string.do_not_close_the_app_etc) + '\n' + when {
                !hadConnection -> ""
                hadWifi -> stringResource(com.dorderio.pdf.R.string.we_strongly_advice_against_using_edge_or_gprs) + ' ' + stringResource(com.dorderio.pdf.R.string.please_connect_to_a_wifi_network_etc)
                !isConnectedToWifi(activity) -> stringResource(com.dorderio.pdf.R.string.please_connect_to_a_wifi_network_etc)
                else -> {
                    // On Wi-Fi: a VPN or proxy gets a different hint than a Wi-Fi that isn't working
                    val info = networkInfo(activity)
                    // Below API 23 the connection type decides; from 23 on, a validated network
                    // lacking NET_CAPABILITY_NOT_VPN counts as a VPN.
                    val usesVpnOrProxy = info != null && info.isConnected && if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        networkInfo(activity)?.let { it.isAvailable && (it.type == ConnectivityManager.TYPE_PROXY || it.type == ConnectivityManager.TYPE_VPN) } == true
                    else
                        networkCapabilities(activity)?.let { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && !it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) } == true

                    if (usesVpnOrProxy) stringResource(com.dorderio.pdf.R.string.please_try_turning_off_any_vpns_or_proxies) else
                        stringResource(com.dorderio.pdf.R.string.please_confirm_your_wifi_is_working_etc)
                }
            } + '\n' + stringResource(com.dorderio.pdf.R.string.finally_return_here_and_tap_save_to_prevent_losing_all_your_work)

            showDialog(createAlert(activity, message, title, NetworkErrorDialogListener(activity, hadConnection, hadWifi, currentStatus))
                ?.apply(NetworkErrorDialog(this, hadConnection, hadWifi, currentStatus)))?.let {
                // The dialog is kept so ShowProgressListener can dismiss it, and the dismiss
                // listener clears the reference. Because cancel is off, tapping outside or
                // pressing Back does not close it.
                activity.networkErrorDialog = it
                it.setCanceledOnTouchOutside(false)
                it.setCancelable(false)
                it.setOnDismissListener { _ ->
                    activity.networkErrorDialog = null
                }
            }

            // The same title and message also go to showMessage, but only while the activity is in
            // the foreground.
            if (!activity.isInBackground())
                activity.showMessage(title, message)
        }
    }

}
