/*
 * Builds its list in code inside the layout's container: each App entry marked ownApp, except the
 * one sharing App.THIS's package, gets a title and a button that hands the app to openApp with
 * "more_apps".
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openApp
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R

/**
 * The publisher's other apps (RedirectActivity's "/ads" link): one row per own app with a button
 * that opens it when installed, otherwise its store listing.
 */
class MoreAppsActivity : ToolbarActivity() {

    override val layoutId: Int
        get() = R.layout.activity_container_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.more_apps)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (app in App.values().filter { it.ownApp && it.packageName != App.THIS.packageName }) {
            list.addView(TextView(this).apply { text = app.title })
            list.addView(Button(this).apply {
                // The label is chosen once, when the screen is created, so it stays as it was if
                // the app is installed while this screen stays open.
                setText(if (app.isInstalled(this@MoreAppsActivity)) R.string.open else R.string.get_the_app)
                setOnClickListener { openApp(app, "more_apps") }
            })
        }
        findViewById<android.view.ViewGroup>(R.id.container).addView(ScrollView(this).apply { addView(list) })
    }
}
