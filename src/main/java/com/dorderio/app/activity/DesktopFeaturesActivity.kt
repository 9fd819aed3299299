package com.dorderio.app.activity

import android.os.Bundle
import android.widget.TextView
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R

/**
 * Tells that a feature ("argReason", e.g. "Manage template") is used on the desktop version of the
 * app.
 */
class DesktopFeaturesActivity : ToolbarActivity() {
    override val layoutId = R.layout.activity_desktop_features

    override fun onCreateView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("argReason")
    }
}
