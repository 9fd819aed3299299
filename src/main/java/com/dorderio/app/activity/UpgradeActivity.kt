package com.dorderio.app.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withFlagClearTop
import com.dorderio.pdf.R

/**
 * The upgrade offer shown on entering the app ("argReason" tells why it was opened: cold start,
 * sign-up, sign-in, guest, a limit reached). Continuing without upgrading goes on to the main
 * screen.
 */
class UpgradeActivity : ToolbarActivity() {
    override val layoutId: Int get() = R.layout.activity_upgrade

    val sv: ScrollView? get() = findViewById(R.id.sv)

    val llOverview: LinearLayout get() = findViewById<LinearLayout>(R.id.llOverview)!!

    /** Why the offer opened, as the caller named it. */
    val reason: String? get() = intent.getStringExtra("argReason")

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        findViewById<TextView>(R.id.tvReason)?.text = reason
        findViewById<View>(R.id.bContinue)?.setOnClickListener(UpgradeActivityClickListener())
    }

    /** The offer is for a plan the user doesn't hold; nothing here marks one as held. */
    fun isSubscribedToActivePlan() = false

    /** Leaves the offer for the main screen. */
    fun continueToApp() {
        startActivity(newIntentForClass(MainActivity::class.java).withFlagClearTop())
        finish()
    }

    companion object {
        @JvmStatic
        fun handleClick(v: View) {
            val activity = v.context as? UpgradeActivity ?: return
            if (v.id == R.id.bContinue) activity.continueToApp()
        }
    }
}
