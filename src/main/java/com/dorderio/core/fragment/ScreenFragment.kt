package com.dorderio.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Page
import de.greenrobot.event.EventBus

/**
 * A screen shown by a ToolbarActivity: inflates [layoutId] (or [fallbackLayoutId]) and then calls
 * [onCreateView] with the saved state once the view exists.
 */
abstract class ScreenFragment : Fragment() {
    /** The navigation value this fragment was created for, if any. */
    open val screen: Page? get() = null

    /** The page this screen shows ([screen]). */
    fun page(): Page? = screen

    open val layoutId: Int get() = 0

    open val fallbackLayoutId: Int get() = 0

    /** Names the fragment's tags and back stack entries. */
    open val name: String get() = screen?.name ?: javaClass.simpleName

    open val isMainScreen: Boolean get() = false

    /** The toolbar shows the app's branding in place of this screen's title. */
    open val showBrandingInsteadOfTitle: Boolean get() = false

    /** The page index when shown in a pager, set by the pager. */
    var position: Int = 0

    /** The screen shows its fallback layout, having no layout of its own. */
    val layoutFallback: Boolean get() = layoutId == 0 && fallbackLayoutId != 0

    open val toolbarActivity: ToolbarActivity? get() = activity as? ToolbarActivity

    fun toolbarActivity(): ToolbarActivity? = toolbarActivity

    /** A screen nested inside another fragment. */
    val isChildFragment: Boolean get() = parentFragment != null

    /** A top-level screen becomes the activity's primary screen once shown. */
    open fun isPrimary(): Boolean = !isChildFragment

    /** The view that window insets are applied to. */
    open fun insetsView(): View? = view

    /** The next free tag "name_index" in [fm]. */
    fun generateTag(fm: FragmentManager): String {
        var i = 0
        while (fm.findFragmentByTag("${name}_$i") != null) i++
        return "${name}_$i"
    }

    /** The screen shown now within this one (a pager's page), or this one. */
    open val activeScreen: ScreenFragment? get() = this

    /** The host shows a search action for this screen. */
    open fun hasSearch(): Boolean = (this as? com.dorderio.core.util.Searchable)?.isSearchable == true

    /** The options menu this screen adds to its host's, if a resource (above 0). */
    open val menuId: Int get() = 0

    /** Shown now: resumed, visible and, in a pager, the page in view. */
    val isVisibleToUser: Boolean get() = isResumed && isVisible && userVisibleHint

    /** The saved state this screen was created from; null for a new screen. */
    private var savedStateAtCreate: Bundle? = null

    fun restoredState(): Bundle? = savedStateAtCreate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedStateAtCreate = savedInstanceState
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        if (menuId > 0) setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu, inflater: android.view.MenuInflater) {
        if (menuId > 0) inflater.inflate(menuId, menu)
    }

    /** Leaves this screen: back to the one before it, or out of its activity when it came first. */
    fun close() {
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack() else activity?.finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The app's bus commands reach every screen from its creation to its end. */
    open fun onEventMainThread(event: Event) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = layoutId.takeIf { it != 0 } ?: fallbackLayoutId
        return if (layout != 0) inflater.inflate(layout, container, false) else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateView(savedInstanceState)
    }

    /** Called once the layout is inflated, to bind and fill it. */
    open fun onCreateView(savedInstanceState: Bundle?) { }

    /** Scrolled away from the top (the app bar then shows elevated). */
    open val isScrolled: Boolean get() = false

    /** Became the shown page of its pager. */
    open fun onShown() { }

    /** The app bar above moved by [verticalOffset]. */
    open fun onOffsetChanged(appBarLayout: com.google.android.material.appbar.AppBarLayout?, verticalOffset: Int) { }

    /** Shows [screen] in this screen's activity, in [container]. */
    open fun showScreen(
        screen: ScreenFragment,
        container: Int = com.dorderio.core.R.id.container,
        transition: Transition? = Transition.OPEN,
        addToBackStack: Boolean = true,
        isScreen: Boolean = true
    ) {
        toolbarActivity?.showFragment(screen, container, transition, addToBackStack)
    }

    /** A tablet layout (sw600dp and up). */
    val isTablet: Boolean get() = resources.getBoolean(com.dorderio.core.R.bool.is_tablet)

    /** A large tablet (sw720dp and up). */
    val isLargeTablet: Boolean get() = resources.configuration.smallestScreenWidthDp >= 720

    val isLandscape: Boolean get() = resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /** The display's size in pixels. */
    val screenSize: android.graphics.Point get() = resources.displayMetrics.let { android.graphics.Point(it.widthPixels, it.heightPixels) }

    /** Back was pressed while this screen was shown; true if it handled it. */
    open fun onBackPressed(): Boolean = false

    /** The progress dialog the screen's activity shows ([showProgress]), null when none. */
    val progressDialog: android.app.Dialog? get() = toolbarActivity?.progressDialog
    val dialog: android.app.Dialog? get() = progressDialog

    /** Shows the activity's progress dialog headed [heading], saying [message]. */
    fun showProgress(@androidx.annotation.StringRes heading: Int, @androidx.annotation.StringRes message: Int) =
        toolbarActivity?.showProgressDialogWithTitle(heading, message)

    fun hideProgressDialog() = toolbarActivity?.hideProgress()
}
