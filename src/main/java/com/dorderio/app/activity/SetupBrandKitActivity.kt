/*
 * Runs a step-by-step brand kit setup in which each step is a fragment screen in one container,
 * and the back stack depth gives the current step. The Next button moves forward through SCREENS,
 * while onCreate and onBackStackChanged work out the current step again to set the button label
 * and whether Skip shows. skipWelcome shifts every index by one so the welcome step is left out,
 * and it is kept across recreation through the saved state. Finishing or skipping stores a
 * preference flag and returns RESULT_OK.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.DeferredAction
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.fetchCollections
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.isDarkTheme
import com.dorderio.core.base.putBoolean
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.alignParentBottom
import com.dorderio.core.util.findScreenFragment
import com.dorderio.core.util.isActive
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.placeAbove
import com.dorderio.core.util.setBackgroundColorResource
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException

class SetupBrandKitActivity : ToolbarActivity() {

	companion object {
		const val SKIP_WELCOME = "skip_welcome"

		/**
		 * Steps in order by position. The current step's key is the back stack entry count, plus
		 * one when welcome is skipped.
		 */
		val SCREENS = mapOf(
			0 to Screen.BRAND_KIT_WELCOME,
			1 to Screen.BRAND_KIT_CATEGORY,
			2 to Screen.BRAND_KIT_DETAILS,
			3 to Screen.BRAND_KIT_LIBRARY
		)
	}

	override val layoutId = R.layout.activity_setup_brand_kit

	val vgBackground: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.vgBackground) }
	val bNext: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.bNext) }
	private val bSkip: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.bSkip) }

	var skipWelcome = false

	private fun completeSetup() {
		val prefs = userPreferences
		prefs.putBoolean("prefsKeyIsBrandKitSetup", true)

		setResult(Activity.RESULT_OK)
		finish()
	}

	fun showNextScreen() {
		// Index of the screen after the current one, counting the skipped welcome screen
		val backStackEntryCountTent = supportFragmentManager.backStackEntryCount + if (skipWelcome) 2 else 1
		val screen = SCREENS[backStackEntryCountTent]
		if (screen != null) {
			updateForScreen(screen)
			replaceScreen(screen, R.id.container, Transition.RIGHT, true)
		} else if (backStackEntryCountTent > SCREENS.size) {
			try {
				supportFragmentManager.popBackStackImmediate("${SCREENS.values.last().name}_0", 0)
			} catch (t: Throwable) {
				// Cancellation is rethrown so it is not logged as an error.
				if (t is CancellationException) throw t
				logThrowable(Log.ERROR, t)
			}
		} else {
			completeSetup()
		}
	}

	fun updateForScreen(screen: Screen?) {
		val params = bNext.layoutParams as RelativeLayout.LayoutParams
		params.removeRule(RelativeLayout.ABOVE)
		params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

		if (screen == Screen.BRAND_KIT_WELCOME) {
			bSkip.visibility = View.VISIBLE
			params.placeAbove(R.id.bSkip)
		} else {
			bSkip.visibility = View.GONE
			params.alignParentBottom()
		}

		bNext.setText(
			when (screen) {
				Screen.BRAND_KIT_WELCOME -> R.string.set_up_brand_kit
				Screen.BRAND_KIT_CATEGORY -> R.string.next
				Screen.BRAND_KIT_DETAILS -> R.string.next
				Screen.BRAND_KIT_LIBRARY -> R.string.finish
				// null means the back stack holds more entries than the mapped steps, as after
				// moving on past the library.
				null -> R.string.finish_editing
				else -> throw IllegalArgumentException()
			}
		)
	}

	override fun onBackStackChanged() {
		super.onBackStackChanged()

		updateForScreen(SCREENS[supportFragmentManager.backStackEntryCount + if (skipWelcome) 1 else 0])
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The saved state or the launch extra can each turn skipping on.
		skipWelcome = savedInstanceState?.getBoolean(SKIP_WELCOME) ?: false || intent.getBooleanExtra(SKIP_WELCOME, false)

		// On recreation the fragment manager restores the screens, so the first screen is placed
		// only on a fresh start.
		if (savedInstanceState == null)
			replaceScreen(SCREENS.getValue(if (skipWelcome) 1 else 0), R.id.container)

		updateForScreen(SCREENS[supportFragmentManager.backStackEntryCount + if (skipWelcome) 1 else 0])

		if (isDarkTheme(this))
			vgBackground.setBackgroundColorResource(R.color.darkThemeBackground)

		// Advancing waits for fetchCollections. A DeferredAction fragment delays the step until it
		// is ready, and with no active screen fragment nothing happens.
		bNext.setOnClickListener {
			fetchCollections {
				supportFragmentManager.findScreenFragment(Fragment::isActive)?.let { fragment ->
					(fragment as? DeferredAction)?.runWhenReady { showNextScreen() } ?: showNextScreen()
				}
			}
		}
		bSkip.setOnClickListener { completeSetup() }
	}

	override fun onEventMainThread(e: Event) {
		when (e.type) {
			"cmdFontSelected" -> {
				if (e.flag == true) {
					try {
						// A positive font selection returns to the entry named BRAND_KIT_TEXTS_0
						// and leaves it on top.
						supportFragmentManager.popBackStackImmediate("BRAND_KIT_TEXTS_0", 0)
					} catch (t: Throwable) {
						if (t is CancellationException) throw t
						logThrowable(Log.ERROR, t)
					}
				}
			}
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putBoolean(SKIP_WELCOME, skipWelcome)
	}
}
