package com.dorderio.core.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

/** Settings and listeners the app gives the core screens and helpers. */
object Config {
    /** The domain of the company workspace the user works in; null in the user's own. */
    @JvmField var companyDomain: String? = null

    @JvmStatic fun setCompanyDomain(domain: String?) {
        companyDomain = domain
    }

    /** Background drawable for toasts; 0 keeps the platform's. */
    @JvmField var toastBackground: Int = 0

    /** Theme attribute for the showcase circle colour (0: use the fallback attribute), and its alpha (0-1). */
    @JvmField var outerCircleColorAttr: Int = 0
    @JvmField var outerCircleColorFallbackAttr: Int = androidx.appcompat.R.attr.colorPrimary
    @JvmField var outerCircleAlpha: Float = 0.96f

    /** Suffix of the keys that remember which showcases were seen (e.g. per user). */
    @JvmField var showcaseKeySuffix: String = ""

    @JvmStatic fun statusKeySuffix(): String = showcaseKeySuffix

    /** The app's screens, indexed by Page.ordinal: the app sets its Screen values here at start. */
    @JvmField var screens: List<Page> = emptyList()

    /** Told of each dialog screen's lifecycle steps. */
    @JvmField var listener: FragmentListener? = null

    /** Told when the app comes to the foreground, changes screen or goes to the background. */
    @JvmField var screenTracker: ScreenTracker? = null

    /** Records when each list of server data was last fetched, by its data key. */
    interface UpdateStrategy {
        fun setUpdatedAt(key: String, time: Long)
    }

    /** When each data key was last fetched anew (ms since the epoch). */
    @JvmField val dataAge: UpdateStrategy = object : UpdateStrategy {
        val updatedAt = java.util.concurrent.ConcurrentHashMap<String, Long>()

        override fun setUpdatedAt(key: String, time: Long) {
            updatedAt[key] = time
        }
    }

    /** The session tracker the core's SessionListener reports to. */
    val tracker: ScreenTracker? get() = screenTracker

    /** Told of the fragments of each of the app's activities (set by the app at start). */
    @JvmField var fragmentCallbacks: FragmentCallbacks? = null

    /** Told of each dialog screen shown. */
    @JvmField var analytics: Analytics? = null

    /** The signed-in user's data as the screens read it; null when signed out. */
    @JvmField var user: org.json.JSONObject? = null

    @JvmStatic fun setUser(user: org.json.JSONObject?) {
        this.user = user
    }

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

    /** Follows the app's sessions: their start, the screens shown and their end. */
    interface ScreenTracker {
        fun onEvent(event: com.dorderio.core.util.CoreEvent, activity: Activity) { }
        fun onSessionStart(firstActivity: Activity, fromBackground: Boolean, deferred: Boolean)
        fun onScreenChanged(name: String, activity: Activity?)
        fun onSessionEnd(lastActivityHashCode: Int, context: Context, toBackground: Boolean)
        /** Forgets what was tracked for the activity (e.g. at log out). */
        fun clear(activityHashCode: Int, context: Context) { }

        fun track(activity: Activity, fromBackground: Boolean) = onSessionStart(activity, fromBackground, false)
        fun trackScreen(name: String, activity: Activity?) = onScreenChanged(name, activity)
        fun trackBackground(lastActivityHashCode: Int, context: Context, toBackground: Boolean) =
            onSessionEnd(lastActivityHashCode, context, toBackground)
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
