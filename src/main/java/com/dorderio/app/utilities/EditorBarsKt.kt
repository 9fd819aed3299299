package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.pdf.R

/** Shows the editor's top and bottom bars again once a screen is shown over the canvas. */
fun EditorActivity.setBarsVisible() {
    findViewById<View>(R.id.topBar)?.visibility = View.VISIBLE
    findViewById<View>(R.id.bottomBar)?.visibility = View.VISIBLE
}
