/*
 * Tracks ViewProperty instances for each fragment and forwards this manager's lifecycle events to
 * them. On creation it rebinds each property to the fragment, on view destruction it resets their
 * cached views, and on destruction it unbinds and forgets them. Entries are keyed by the
 * fragment's hashCode. The callbacks register on the first addLazyView and unregister once no
 * fragment has entries left.
 */
package com.dorderio.core.util

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import java.util.concurrent.ConcurrentHashMap

class FragmentLazyViewCallbacks(
    fragmentManager: androidx.fragment.app.FragmentManager
) : FragmentManager.FragmentLifecycleCallbacks() {
    private var registered = false
    private var fragmentManager: androidx.fragment.app.FragmentManager? = fragmentManager
    private val lazyViewsByFragment: MutableMap<Int, MutableSet<ViewProperty<*>>> = ConcurrentHashMap()

    fun addLazyView(fragmentHashCode: Int, lazyView: ViewProperty<*>) {
        // Registration is not recursive, so only fragments managed directly by this manager report
        // events. After unregistering, fragmentManager is null, so later calls register nothing
        // and add no entry.
        if (!registered) {
            fragmentManager?.let {
                it.registerFragmentLifecycleCallbacks(this, false)
                registered = true
            }
        }

        if (registered) lazyViewsByFragment[fragmentHashCode].let {
            if (it != null)
                it += lazyView
            else
                lazyViewsByFragment[fragmentHashCode] = mutableSetOf(lazyView)
        }
    }

    override fun onFragmentCreated(fm: androidx.fragment.app.FragmentManager, f: androidx.fragment.app.Fragment, savedInstanceState: Bundle?) {
        lazyViewsByFragment[f.hashCode()]?.forEach { it.setFragment(f) }
    }

    override fun onFragmentDestroyed(fm: androidx.fragment.app.FragmentManager, f: androidx.fragment.app.Fragment) {
        lazyViewsByFragment.remove(f.hashCode())?.forEach { it.clearFragment() }

        if (lazyViewsByFragment.isEmpty()) {
            fragmentManager?.unregisterFragmentLifecycleCallbacks(this)
            fragmentManager = null
            registered = false
        }
    }

    override fun onFragmentViewDestroyed(fm: androidx.fragment.app.FragmentManager, f: androidx.fragment.app.Fragment) {
        lazyViewsByFragment[f.hashCode()]?.forEach { it.reset() }
    }
}
