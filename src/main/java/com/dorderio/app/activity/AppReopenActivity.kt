package com.dorderio.app.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.companyById
import com.dorderio.app.utilities.hasGuestSession
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.activityCount
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.notificationManager
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * Re-opens the app: when none of its screens stay open below (not counting this one and the
 * "ACTIVITIES_ABOUT_TO_CLOSE" its caller is closing), it opens the main screen (the landing screen
 * without a session); otherwise the app shows as it was. Clears the notification it was opened from.
 */
class AppReopenActivity : ToolbarActivity() {

    override val layoutId: Int
        get() = R.layout.activity_container_no_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getIntExtra("OPENED_FROM_NOTIFICATION_ID", 0).takeIf { it != 0 }?.let { notificationManager.cancel(it) }

        // A notification's workspace ("argCompanyId") that is no longer among the user's companies can't be opened
        val companyId = intent.getLongExtra("argCompanyId", 0L)
        if (companyId != 0L && isSignedIn && Cache.companies != null && companyById(companyId) == null) {
            lifecycleScope.launch { showNotPartOfCompany(null, companyId) }
            return
        }

        if (activityCount - 1 - intent.getIntExtra("ACTIVITIES_ABOUT_TO_CLOSE", 0) > 0) {
            finish()
            return
        }
        val next = if (isSignedIn || hasGuestSession()) newIntentForClass<MainActivity>() else newIntentForClass<LandingActivity>()
        launchActivity(next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)) { finish() }
    }

    /** What follows the not-part-of-company dialog: this screen, opened for that workspace, closes. */
    fun showNotPartOfCompanyAction(): () -> Unit = { finish() }
}
