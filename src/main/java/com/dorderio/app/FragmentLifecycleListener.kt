/*
 * Logs fragment lifecycle callbacks to Analytics and keeps FoldersViewHolder in step with
 * ScreenFragments. Resuming a ScreenFragment attaches it, and pausing it or destroying its view
 * detaches it. Event registration starts when the activity is created, unless the layout fell
 * back, and is removed when the fragment is destroyed. Every callback goes through
 * logFragmentEvent, which returns the fragment only when it is a ScreenFragment, so other
 * fragments never reach FoldersViewHolder.
 */
package com.dorderio.app

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.app.fragments.FoldersViewHolder
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.base.Config
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.className

class FragmentLifecycleListener : Config.FragmentCallbacks {

    override fun onFragmentPaused(fragment: Fragment) {
        fragment.logFragmentEvent("onFragmentPaused")?.let {
            FoldersViewHolder.detachScreen(it)
        }
    }

    /**
     * Detaching again here covers a view destroyed without a preceding pause reaching this
     * listener; the same screen may be detached twice.
     */
    override fun onFragmentViewDestroyed(fragment: Fragment) {
        fragment.logFragmentEvent("onFragmentViewDestroyed")?.let {
            FoldersViewHolder.detachScreen(it)
        }
    }

    override fun onFragmentDestroyed(fragment: Fragment) {
        fragment.logFragmentEvent("onFragmentDestroyed")
        fragment.unregisterFromEvents()
    }

    override fun onFragmentResumed(fragment: Fragment) {
        fragment.logFragmentEvent("onFragmentResumed")?.let {
            FoldersViewHolder.attachScreen(it)
        }
    }

    override fun onFragmentActivityCreated(fragment: Fragment, savedInstanceState: Bundle?) {
        val screen = fragment.logFragmentEvent("onFragmentActivityCreated")
        // && binds tighter than ||. A ScreenFragment or a DialogScreenFragment with layoutFallback
        // set is logged and never registered for events, while every other fragment registers.
        // onFragmentDestroyed still unregisters in both cases.
        if (screen != null && screen.layoutFallback || fragment is DialogScreenFragment && fragment.layoutFallback)
            Analytics.log("Fragment layout fallback: ${fragment.className}", "#FF0000")
        else
            fragment.registerForEvents()
    }

    private fun Fragment.logFragmentEvent(event: String): ScreenFragment? {
        val screen = this as? ScreenFragment

        // A position of -1 or below means no page: position 3 gives " page 3", while -1 or a
        // non-ScreenFragment gives an empty string.
        val pageInfo = screen?.position?.takeIf { it > -1 }?.let { " page $it" }.orEmpty()
        // Parent details are added only when the parent is itself a ScreenFragment, using the same
        // page rule.
        val parentInfo = (parentFragment as? ScreenFragment)?.let {
            " --- parent ${it.className} ${it.hashCode()}${if (it.position > -1) " page ${it.position}" else ""}"
        }.orEmpty()

        Analytics.log("$event: $className ${hashCode()}$pageInfo$parentInfo", "#0288D1")

        return screen
    }
}
