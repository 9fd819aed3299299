package com.dorderio.core.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

/** Settings and listeners the app gives the core screens and helpers. */
object Config {
    /** Background drawable for toasts; 0 keeps the platform's. */
    @JvmField var toastBackground: Int = 0

    /** The app's screens, indexed by Page.ordinal: the app sets its Screen values here at start. */
    @JvmField var screens: List<Page> = emptyList()

    /** Told of each dialog screen's lifecycle steps. */
    @JvmField var listener: FragmentListener? = null

    /** Told of each dialog screen shown. */
    @JvmField var analytics: Analytics? = null

    /** Lifecycle steps of the core's dialog screens. */
    interface FragmentListener {
        fun onContextAttached(fragment: Fragment) { }
        fun onCreate(fragment: Fragment) { }
        fun onCreateView(fragment: Fragment) { }
        fun onViewCreated(fragment: Fragment) { }
        fun onActivityCreated(fragment: Fragment) { }
        fun onViewStateRestored(fragment: Fragment) { }
        fun onStart(fragment: Fragment) { }
        fun onResume(fragment: Fragment) { }
        fun onPause(fragment: Fragment) { }
        fun onStop(fragment: Fragment) { }
        fun onSaveInstanceState(fragment: Fragment, outState: Bundle) { }
        fun onDestroyView(fragment: Fragment) { }
        fun onDestroy(fragment: Fragment) { }
        fun onDetach(fragment: Fragment) { }
    }

    interface Analytics {
        fun trackScreen(activity: Activity?, name: String)
    }

    /** Fragment lifecycle steps the app follows. */
    interface FragmentCallbacks {
        fun onFragmentActivityCreated(fragment: Fragment, savedInstanceState: Bundle?) { }
        fun onFragmentResumed(fragment: Fragment) { }
        fun onFragmentPaused(fragment: Fragment) { }
        fun onFragmentViewDestroyed(fragment: Fragment) { }
        fun onFragmentDestroyed(fragment: Fragment) { }
    }

    /** Activity lifecycle steps the app follows to tell sessions apart. */
    interface SessionCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    }
}
