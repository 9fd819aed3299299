package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.activity.main.Projects
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.fragments.template.Templates
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment

/**
 * Shows or hides the screen's loading indicator: the screens that have their own (the project
 * lists, the templates, the page order) through it, the others through their progressMain view.
 */
fun ScreenFragment.setLoadingVisibility(visibility: Int) {
    when (this) {
        is Projects -> loadingVisibility = visibility
        is Templates -> setLoadingVisibility(visibility)
        is PageOrder -> setLoadingVisibility(visibility)
        else -> view?.findViewById<View>(com.dorderio.core.R.id.progressMain)?.visibility = visibility
    }
}

/** The dialog screen's loading indicator: its progressMain view. */
fun DialogScreenFragment.setLoadingVisibility(visibility: Int) = setMainProgressVisibility(visibility)
