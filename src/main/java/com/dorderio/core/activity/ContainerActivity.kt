/*
 * Hosts one screen fragment at a time in the container view and tracks which one is current. On a
 * fresh start, onCreate looks up a screen by the intent's integer index into Config.screens,
 * creates its fragment and opens it. On recreation it instead recovers the current fragment from
 * the fragment manager. The current fragment is set whenever showScreen runs and recomputed after
 * each back-stack change. openFragment reads it to decide whether the new fragment is the first
 * one or is stacked over another.
 */
package com.dorderio.core.activity

import com.dorderio.core.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.Screen
import com.dorderio.core.base.Config
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.findActiveFragment
import com.dorderio.core.util.isActive

/**
 * Activity hosting a single ScreenFragment in its container, either picked from the launching intent's
 * "extra_screen" index or opened later through [openFragment] and [openScreen].
 */
@SuppressLint("Registered")
open class ContainerActivity : ToolbarActivity() {

    private var currentFragment: ScreenFragment? = null

    /**
     * Final, so every caller sees the same tracked field that showScreen and onBackStackChanged
     * keep up to date.
     */
    final override fun currentScreen() = currentFragment

    open fun toolbarMode() = ToolbarMode.TOOLBAR

    /** The bar floating over the content in a layout that has one (id floatingToolbar), else null. */
    val floatingToolbar: View? get() = findViewById(com.dorderio.pdf.R.id.floatingToolbar)

    /** The launching intent's extras, handed on to the screen shown. */
    val fragmentArgs: Bundle get() = intent.extras ?: Bundle()

    // A subclass's own layout (its layoutId) wins over the toolbar mode's.
    override fun layoutResId() = layoutId.takeIf { it != 0 } ?: when (toolbarMode()) {
        ToolbarMode.NO_TOOLBAR -> R.layout.activity_container_no_toolbar
        ToolbarMode.TOOLBAR -> R.layout.activity_container_toolbar
        ToolbarMode.TRANSPARENT_TOOLBAR -> R.layout.activity_container_transparent_toolbar
        ToolbarMode.SCROLLING_TOOLBAR -> R.layout.activity_container_scrolling_toolbar
    }

    final override fun showScreen(
        transition: Transition?,
        animate: Boolean,
        screen: ScreenFragment,
        addToBackStack: Boolean,
        containerId: Int,
        replaceAll: Boolean
    ) {
        // Recorded before delegating, so currentScreen() already returns the new screen while the
        // base class shows it.
        currentFragment = screen
        super.showScreen(transition, animate, screen, addToBackStack, containerId, replaceAll)
    }

    override fun onBackStackChanged() {
        // Only fragments passing isActive are considered after a pop.
        currentFragment = findActiveFragment(supportFragmentManager, Fragment::isActive)
        super.onBackStackChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!screenTitle.isNullOrEmpty())
            setTitle(screenTitle)

        if (savedInstanceState != null) {
            // The fragment manager restores its own fragments, so a new one is not created here;
            // only the reference is recovered.
            currentFragment = findActiveFragment(supportFragmentManager, null)
        } else {
            // A missing extra gives -1 and is rejected, as is an index equal to the list size (for
            // example 3 with three screens). In either case nothing is opened.
            val screen = intent.getIntExtra("extra_screen", -1).let { idx ->
                if (idx > -1 && idx < Config.screens.size)
                    Config.screens[idx]
                else null
            }

            if (screen != null) {
                val fragment = screen.create()

                // Replaces the fragment's whole arguments bundle, including anything create() put
                // there.
                if (intent.hasExtra("item"))
                    fragment.arguments = intent.getBundleExtra("item")

                openFragment(this, fragment)
            }
        }
    }

    enum class ToolbarMode {
        NO_TOOLBAR,
        TOOLBAR,
        TRANSPARENT_TOOLBAR,
        SCROLLING_TOOLBAR
    }

    companion object {
        @JvmStatic
        fun openFragment(activity: ContainerActivity, fragment: ScreenFragment) {
            // The first fragment goes in with no transition and false as the last flag. Once a
            // fragment is current, Transition.OPEN and true are used.
            activity.showFragment(
                fragment,
                R.id.container,
                if (activity.currentFragment == null) null else Transition.OPEN,
                activity.currentFragment != null
            )
        }

        @JvmStatic
        fun openScreen(activity: ContainerActivity, screen: Screen) =
            openFragment(activity, screen.create())
    }
}
