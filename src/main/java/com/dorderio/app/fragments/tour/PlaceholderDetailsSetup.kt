package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.showError
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

abstract class PlaceholderDetailsSetup : TourStepDialog() {
    protected val brandKitContext: BrandKitContext = BrandKitContext.libraryDefault()

    protected abstract fun showUserDetails(userDetails: Map<String, Collection<String>>)
    protected abstract val rLlContent: View?
    protected abstract val rBRefresh: View?

    private fun refresh() {
        // Hide the retry button and content while loading; 0 is View.VISIBLE, so the progress
        // indicator shows.
        rBRefresh?.visibility = View.GONE
        rLlContent?.visibility = View.GONE
        setProgressVisibility(0)

        // Needs an attached activity; with none, nothing loads and the progress indicator stays
        // visible.
        activity?.lifecycleScope?.launch {
            val d = Dorderio.userRepository.fetchUserDetails()
            // Progress is hidden before branching, so both outcomes end without it.
            setProgressVisibility(View.GONE)

            (d as? UserDetailsResponse.Success)?.let { ud ->
                ud.userDetails?.let { details ->
                    showUserDetails(details)
                    rLlContent?.visibility = View.VISIBLE
                }
            } ?: run {
                // Reached on failure or on success with null details; the refresh button reappears
                // so the user can retry.
                this@PlaceholderDetailsSetup.showError()
                rBRefresh?.visibility = View.VISIBLE
            }
        }
    }

    override fun showNextPage(page: Int, flow: List<DialogScreen>) {
        Cache.reset()
        super.showNextPage(page, flow)
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        registerForEvents()

        view?.findViewById<View>(R.id.bRefresh)?.setOnClickListener { refresh() }

        // Use cached user details when available, otherwise load them
        Cache.userDetails()?.let(::showUserDetails) ?: refresh()
    }
}
