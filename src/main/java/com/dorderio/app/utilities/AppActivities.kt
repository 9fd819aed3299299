/*
 * Makes the app-wide fragment callbacks in Config follow the fragments of each FragmentActivity.
 * Creation registers one forwarding FragmentLifecycleCallbacks on the activity's fragment manager
 * and keeps it under that activity. Destruction takes that same instance back and unregisters it,
 * so the two calls come as a pair per activity.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dorderio.core.base.Config
import java.util.WeakHashMap

/**
 * Weak keys, so an entry alone does not keep its activity reachable; the kept value is the exact
 * instance that unregistering needs.
 */
private val fragmentFollowers = WeakHashMap<Activity, FragmentManager.FragmentLifecycleCallbacks>()

/** An activity of the app's own is created: the app's fragment callbacks follow its fragments. */
fun Activity.onAppActivityCreated() {
    val callbacks = Config.fragmentCallbacks ?: return
    val manager = (this as? FragmentActivity)?.supportFragmentManager ?: return
    val follower = object : FragmentManager.FragmentLifecycleCallbacks() {
        @Deprecated("Deprecated in Java")
        override fun onFragmentActivityCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) =
            callbacks.onFragmentActivityCreated(f, savedInstanceState)

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = callbacks.onFragmentResumed(f)

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = callbacks.onFragmentPaused(f)

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) = callbacks.onFragmentViewDestroyed(f)

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = callbacks.onFragmentDestroyed(f)
    }
    // true also follows child fragments, at any depth.
    manager.registerFragmentLifecycleCallbacks(follower, true)
    fragmentFollowers[this] = follower
}

/** The activity's end: its fragments are no longer followed. */
fun Activity.onAppActivityDestroyed() {
    // An activity that was never followed (no callbacks set, or not a FragmentActivity) has no
    // entry, so nothing happens.
    fragmentFollowers.remove(this)?.let { (this as? FragmentActivity)?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(it) }
}
