package com.dorderio.app.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.SocialTargetPickerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.SchedulePost
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.SocialAccount
import com.dorderio.app.utilities.SocialNetworkAuthenticator
import com.dorderio.app.utilities.StartAuthFacebookCallback
import com.dorderio.app.utilities.applyColor
import com.dorderio.app.utilities.createCallbackManager
import com.dorderio.app.utilities.facebookLogIn
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.onFacebookActivityResult
import com.dorderio.app.utilities.unregisterCallbacks
import com.dorderio.core.base.appPackageName
import com.dorderio.core.base.color
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.openUrl
import com.dorderio.core.util.pathSegment
import com.dorderio.core.util.setBackgroundCompat
import com.dorderio.pdf.R
import java.util.UUID

/**
 * The social accounts picker's "more options" (Screen.NETWORK_PICKER): the networks an account can be
 * connected from, each through its own sign-in. A connected account is handed to the picker as a
 * target ("cmdSocialTargetsAddedOrUpdated").
 */
class NetworkPicker : ScreenFragment(), SocialNetworkAuthenticator {
    override val screen = Screen.NETWORK_PICKER

    override val layoutId: Int get() = R.layout.fragment_network_picker

    private val callbacks by lazy(LazyThreadSafetyMode.NONE) { createCallbackManager() }

    /** Names this screen to a sign-in redirect, across the browser's round trip. */
    private val requesterId get() = screen.name.hashCode()

    override fun onCreateView(savedInstanceState: Bundle?) {
        val list = requireView().findViewById<LinearLayout>(R.id.llNetworks)
        // The networks with a sign-in here: Facebook's pages and a Pinterest account.
        listOf(App.FACEBOOK, App.PINTEREST).forEach { app ->
            val row = layoutInflater.inflate(R.layout.item_social_page_full, list, false)
            row.findViewById<TextView>(R.id.tvName).text = app.title
            row.findViewById<View>(R.id.tvNetwork).visibility = View.GONE
            row.findViewById<View>(R.id.ivSelected).visibility = View.GONE
            row.findViewById<ImageView>(R.id.ivNetwork).apply {
                setImageResource(app.iconRes)
                setBackgroundCompat(R.drawable.solid_circle_black)
                background.applyColor(requireContext().color(app.colorRes), 0, requireContext(), true)
            }
            row.setOnClickListener { startOAuth(app) }
            list.addView(row)
        }
    }

    override fun startOAuth(app: App) {
        if (app == App.FACEBOOK) {
            facebookLogIn(requireActivity(), callbacks, FACEBOOK_PERMISSIONS) { token, _ ->
                StartAuthFacebookCallback(FACEBOOK_PERMISSIONS, this)(token, token.permissions.filterNotNull())
            }
        } else {
            // The state names this app's package, as OAuth2RedirectActivity reads it back.
            val state = "$appPackageName:${UUID.randomUUID()}"
            getUserPreferences().edit()
                .putString("prefsKeyOAuth2State_${app.pathSegment}", state)
                .putInt("prefsKeyOAuth2Requester", requesterId)
                .apply()
            requireActivity().openUrl(Uri.parse(AppEnvironment.pinterestOAuthUrl()).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", "pdk://oauth")
                .appendQueryParameter("state", state)
                .build().toString())
        }
    }

    override fun setProgressVisibility(visibility: Int) {
        toolbarActivity?.setProgressVisibility(visibility)
    }

    /** Every page signed in to is connected: each posts as itself, with its own token. */
    override fun selectPages(pages: List<SocialAccount>) {
        setProgressVisibility(View.GONE)
        connect(pages.map { SchedulePost(App.FACEBOOK, it.id, it.name ?: it.id, it.avatar, it.token, isPage = true) })
    }

    /** Hands [targets] to the picker: the ones it lists already are updated, the others added. */
    private fun connect(targets: List<SchedulePost>) {
        val listed = (activity as? SocialTargetPickerActivity)?.itemList.orEmpty()
        val (updated, added) = targets.partition { it in listed }
        Event("cmdSocialTargetsAddedOrUpdated", item = added, extra = updated).send()
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdSchedulerOnActivityResult" ->
                onFacebookActivityResult(callbacks, event.number, event.item as Int, event.extra as Intent?)
            // The server holds the account's token now; the account posts as the user's one of that network.
            "cmdOAuth2Authorized" -> if (event.data == requesterId) (event.param as? App)?.let { app ->
                connect(listOf(SchedulePost(app, app.pathSegment, app.title)))
            }
        }
    }

    override fun onDestroy() {
        unregisterCallbacks(callbacks)
        super.onDestroy()
    }

    companion object {
        /** What listing the user's pages and posting as them takes. */
        private val FACEBOOK_PERMISSIONS = setOf("pages_show_list", "pages_manage_posts")
    }
}
