package com.dorderio.app.utilities

import android.widget.ImageView
import androidx.core.view.isVisible
import com.dorderio.pdf.R

/** Shows the app's logo in this view, or hides the view when [visible] is false. */
fun ImageView.setAppLogo(visible: Boolean) {
    setImageResource(R.drawable.landing_logo)
    isVisible = visible
}
