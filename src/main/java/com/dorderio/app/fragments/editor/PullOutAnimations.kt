package com.dorderio.app.fragments.editor

import android.view.View
import androidx.fragment.app.FragmentManager
import com.dorderio.app.Screen
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R

/**
 * The design editor's animations pull-out (Screen.PULL_OUT_ANIMATIONS): the page's animations are set in the editor
 * page, which saves them (DesignEditorWebViewClient reloads the design while it is open); its done button
 * ([PullOutAnimationsClickListener]) closes it.
 */
class PullOutAnimations : ScreenFragment() {
    override val screen: Screen = Screen.PULL_OUT_ANIMATIONS

    override val layoutId: Int get() = R.layout.fragment_pull_out_animations

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        view?.findViewById<View>(R.id.bDone)?.setOnClickListener(PullOutAnimationsClickListener())
    }

    companion object {
        /** The done button: the pull-out closes. */
        @JvmStatic
        fun handleClick(view: View) {
            runCatching { FragmentManager.findFragment<PullOutAnimations>(view) }.getOrNull()?.parentFragmentManager?.popBackStack()
        }
    }
}
