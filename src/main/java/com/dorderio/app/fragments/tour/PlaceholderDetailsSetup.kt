/*
 * A tour step that shows the user's details and, through its companion, saves what the user typed
 * back to the profile. On setup it registers for events, wires the refresh button and shows cached
 * details, or else runs refresh. Refresh hides the content and the button, shows progress and
 * fetches the details from the user repository on the activity's lifecycle scope. Event
 * registration in setUpView is paired with unregistration in onDestroyView. The cache is cleared
 * before the tour moves on, both in showNextPage and after a successful save.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.app.utilities.showError
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

abstract class PlaceholderDetailsSetup : TourStepDialog() {
    /**
     * Library default context; the image subclass compares it with event payloads to pick out the
     * uploads that belong to this step.
     */
    protected val brandKitContext: BrandKitContext = BrandKitContext.libraryDefault()

    protected abstract fun showUserDetails(userDetails: Map<String, Collection<String>>)
    protected abstract val rLlContent: View?
    protected abstract val rBRefresh: View?

    private fun refresh() {
        rBRefresh?.visibility = View.GONE
        rLlContent?.visibility = View.GONE
        // 0 is the value of View.VISIBLE.
        setProgressVisibility(0)

        activity?.lifecycleScope?.launch {
            val d = Dorderio.userRepository.fetchUserDetails()
            setProgressVisibility(View.GONE)

            (d as? UserDetailsResponse.Success)?.let { ud ->
                ud.userDetails?.let { details ->
                    showUserDetails(details)
                    rLlContent?.visibility = View.VISIBLE
                }
            } ?: run {
                this@PlaceholderDetailsSetup.showError()
                rBRefresh?.visibility = View.VISIBLE
            }
        }
    }

    override fun showNextPage(page: Int, flow: List<DialogScreen>) {
        // Cleared before the tour moves on, as the save path in saveDetails also does.
        Cache.reset()
        super.showNextPage(page, flow)
    }

    override fun onDestroyView() {
        unregisterFromEvents()
        super.onDestroyView()
    }

    /** The user's details changed (the profile saved elsewhere): they show again. */
    fun onEventMainThread(event: Event) {
        // Only this event name is handled; when nothing is cached, the fields keep their current
        // text.
        if (event.name == "cmdUserDetailsUpdated") Cache.userDetails()?.let(::showUserDetails)
    }

    /** Fills the step's fields ([fields]: detail type to field id) with the user's details. */
    protected fun showDetails(userDetails: Map<String, Collection<String>>, fields: Map<String, Int>) =
        fields.forEach { (type, id) -> view?.findViewById<EditText>(id)?.setText(userDetails[type]?.firstOrNull()) }

    companion object {
        /**
         * Next on the step [screen]: the details typed in its [fields] (detail type to field id) go to the user's
         * profile, then the tour goes on as [showNextPage] does; a refused save stays on the step's host.
         */
        fun saveDetails(dialog: DialogInterface, fields: Map<String, Int>, screen: DialogScreen) {
            val alert = dialog as AlertDialog
            // Without a ToolbarActivity behind the dialog, nothing is saved and the dialog is left
            // as it is.
            val activity = findActivity(alert.context) as? ToolbarActivity ?: return
            // Blank or whitespace-only fields are dropped, so the save sends only the types the
            // user filled in, each trimmed.
            val details = fields.mapNotNull { (type, id) ->
                alert.findViewById<EditText>(id)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { type to it }
            }
            val flow = Constants.setupFlow
            val page = flow.indexOf(screen)
            // Example with four screens: index 1 goes to flow[2], the last index 3 goes to
            // SETUP_APP_THEME, and a screen not in the flow gives -1 and so goes to flow[0].
            val next = if (page < flow.size - 1) flow[page + 1] else DialogScreen.SETUP_APP_THEME
            activity.updateUserProfile(*details.toTypedArray(), onSuccess = {
                Cache.reset()
                activity.showDialogScreen(next)
            })
        }
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, so events reach the step only while
        // its view exists.
        registerForEvents()

        view?.findViewById<View>(R.id.bRefresh)?.setOnClickListener { refresh() }

        // Use cached user details when available, otherwise load them
        Cache.userDetails()?.let(::showUserDetails) ?: refresh()
    }
}
