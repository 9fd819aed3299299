/*
 * Shows the help center fragment inside a container with a transparent toolbar. The app logo goes
 * on the floating toolbar only if that toolbar exists and its ivAppLogo view is an ImageView.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.utilities.setAppLogo
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R

class HelpCenterActivity : ContainerActivity() {
    override fun toolbarMode() = ToolbarMode.TRANSPARENT_TOOLBAR

    override val layoutId: Int
        get() = R.layout.activity_help_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (floatingToolbar?.findViewById<View>(R.id.ivAppLogo) as? ImageView)?.setAppLogo(true)

        // Adds the fragment only on first creation, passing this activity's fragmentArgs to it.
        // After recreation, the fragment manager restores the existing fragment, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(
                Screen.HELP_CENTER.create().withArgs(fragmentArgs)
            )
        }
    }
}
