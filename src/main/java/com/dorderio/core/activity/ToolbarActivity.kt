package com.dorderio.core.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dorderio.app.model.Event
import com.google.android.material.snackbar.Snackbar
import com.dorderio.core.R
import de.greenrobot.event.EventBus
import com.dorderio.core.base.Page
import com.dorderio.core.base.popBackStackClearing
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.findActiveFragment
import com.dorderio.core.util.isActive
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.core.util.showProgressDialog

/**
 * Base of the app's activities: sets [layoutResId] as content with its toolbar as action bar, shows
 * ScreenFragments in a container and dialogs, defers both until the activity is running, and
 * tracks the primary screen through the back stack.
 */
abstract class ToolbarActivity : Hilt_ToolbarActivity(), FragmentManager.OnBackStackChangedListener {
    open val layoutId: Int get() = 0

    open fun layoutResId(): Int = layoutId

    /** A title to show instead of the manifest label. */
    open val screenTitle: String? get() = null

    /** Commit screen transactions at once rather than on the next frame. */
    var executePendingImmediately = true

    /** The top-level screen last shown. */
    var primaryScreen: ScreenFragment? = null

    private var hasShownScreen = false
    var running = false
        private set
    private val whenRunning = mutableListOf<ToolbarActivity.() -> Unit>()

    var progressDialog: Dialog? = null

    /** Laid out for a tablet (smallest width 600dp and up). */
    val isTablet: Boolean get() = resources.getBoolean(R.bool.is_tablet)

    fun setHasShownScreen(shown: Boolean) {
        hasShownScreen = shown
    }

    fun hasShownScreen() = hasShownScreen

    /** Layout work waits for the next pre-draw while set. */
    var isLayoutDeferred = false

    /** Running: layout work need not wait. */
    val isActive: Boolean get() = isRunning()

    /** The layout's app bar, if it has one. */
    val appBar: AppBarLayout? get() = findViewById(R.id.appBarLayout)

    /** The toolbar's height, 0 without one. */
    val toolbarHeight: Int get() = findViewById<View>(R.id.toolbar)?.height ?: 0

    /** Neither finishing nor destroyed. */
    val isAlive: Boolean get() = !isFinishing && !isDestroyed

    /** Resumed and not finishing. */
    /** Whether a screen's selection (action mode) is open over the toolbar. */
    var actionModeOpen = false
        private set

    fun setInActionMode(inActionMode: Boolean) {
        actionModeOpen = inActionMode
    }

    /** The activity is paused (not in front of the user). */
    val isPaused: Boolean get() = !running

    fun isRunning(): Boolean = running && !isFinishing

    /** Runs [action] now if the activity is running, else when it next resumes. */
    fun doWhenRunning(action: ToolbarActivity.() -> Unit) {
        if (isRunning()) action() else whenRunning += action
    }

    /** The activity is being recreated from its saved state and hasn't resumed yet. */
    var isRestoring = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRestoring = savedInstanceState != null
        layoutResId().takeIf { it != 0 }?.let { setContentView(it) }
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.let { setSupportActionBar(it) }
        supportFragmentManager.addOnBackStackChangedListener(this)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        onCreateExtras(savedInstanceState)
        onCreateView(savedInstanceState)
        (this as? com.dorderio.core.base.Pager)?.onCreatePager(savedInstanceState)
    }

    /** Reads the screen's extras, once the content view is set and before it is bound. */
    open fun onCreateExtras(savedInstanceState: Bundle?) { }

    /** The options menu this screen shows, if a resource (above 0). */
    open val menuId: Int get() = 0

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        if (menuId > 0) menuInflater.inflate(menuId, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /** The colour of the toolbar's title and icons. */
    open val toolbarForegroundColor: Int
        get() = com.google.android.material.color.MaterialColors.getColor(this, android.R.attr.textColorPrimary, android.graphics.Color.BLACK)

    /** The toolbar's up icon. */
    open val navigationIconId: Int get() = androidx.appcompat.R.drawable.abc_ic_ab_back_material

    /** The layout's collapsing toolbar, if it has one. */
    val collapsingToolbar: View? get() = findViewById(R.id.collapsingToolbar)

    /** The toolbar shows no background of its own (over a header image). */
    var toolbarTransparent = false
        set(value) {
            field = value
            findViewById<View>(R.id.toolbar)?.setBackgroundColor(if (value) android.graphics.Color.TRANSPARENT
                else com.google.android.material.color.MaterialColors.getColor(this, androidx.appcompat.R.attr.colorPrimary, android.graphics.Color.WHITE))
        }

    /** There is a screen on the back stack to go back to. */
    open fun canGoBack(): Boolean = supportFragmentManager.backStackEntryCount > 0

    /** Called once the content view is set, to bind and fill it. */
    open fun onCreateView(savedInstanceState: Bundle?) { }

    override fun onResume() {
        super.onResume()
        running = true
        isRestoring = false
        while (whenRunning.isNotEmpty() && isRunning())
            whenRunning.removeAt(0).invoke(this)
    }

    override fun onPause() {
        running = false
        super.onPause()
    }

    /** The app's bus commands reach every activity from its creation to its end. */
    open fun onEventMainThread(event: Event) { }

    /** The session tracker's events (e.g. a session's end) reach it with the activity they came to. */
    fun onEventMainThread(event: com.dorderio.core.util.CoreEvent) {
        com.dorderio.core.base.Config.tracker?.onEvent(event, this)
    }

    /** A screen started for a result on a dialog's behalf (exportRawPdfStartActivity: 9000) answers on the bus. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        Event("cmdActivityResult", id = requestCode, number = resultCode, data = data).post()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        supportFragmentManager.removeOnBackStackChangedListener(this)
        hideProgress()
        super.onDestroy()
    }

    open fun currentScreen(): ScreenFragment? = primaryScreen

    /** The topmost screen that is shown. */
    fun visibleScreen(): ScreenFragment? = findActiveFragment(supportFragmentManager) { it.isVisible }

    open fun onPrimaryScreenChanged() { }

    override fun onBackStackChanged() {
        findActiveFragment(supportFragmentManager, { it.isActive })?.takeIf { it.isPrimary() }?.let {
            if (it !== primaryScreen) {
                primaryScreen = it
                onPrimaryScreenChanged()
            }
        }
    }

    /** Back, before the activity's own: true when the current screen (or a subclass) took it. */
    open fun handleBackPress(): Boolean = currentScreen()?.onBackPressed() == true

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (handleBackPress()) return
        if (!canGoBack() && isTaskRoot) forceExit() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    /** Back on the app's last screen: leaves the app (a screen may end the whole process instead). */
    open fun forceExit() {
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    /** The view snackbars are shown in. */
    open fun snackbarParentView(): View? = findViewById(android.R.id.content)

    /** The view the screens are shown in (R.id.container), null in a layout without one. */
    fun contentContainer(): View? = findViewById(R.id.container)

    /**
     * Shows [screen] in [containerId], with [transition] when [animate], on the back stack if
     * [addToBackStack]; [replaceAll] clears the back stack first.
     */
    open fun showScreen(
        transition: Transition?,
        animate: Boolean,
        screen: ScreenFragment,
        addToBackStack: Boolean,
        containerId: Int,
        replaceAll: Boolean
    ) {
        doWhenRunning {
            if (replaceAll) supportFragmentManager.popBackStackClearing(true)
            ToolbarActivityShowScreen(
                if (animate) transition else null, true, screen, false, containerId, addToBackStack
            ).invoke(this)
        }
    }

    fun showFragment(
        fragment: ScreenFragment,
        containerId: Int = R.id.container,
        transition: Transition? = Transition.OPEN,
        addToBackStack: Boolean = true
    ) = showScreen(transition, transition != null, fragment, addToBackStack, containerId, false)

    fun showFragment(dialog: DialogFragment) = showDialog(dialog)

    /** Shows [screen] in [containerId] in place of the screen there, on the back stack if [addToBackStack]. */
    fun replaceScreen(screen: Page, containerId: Int = R.id.container, transition: Transition? = null, addToBackStack: Boolean = false) =
        showFragment(screen.create(), containerId, transition, addToBackStack)

    fun showDialog(dialog: DialogFragment, allowMultipleInstances: Boolean = false, tag: String? = dialog.arguments?.getString(com.dorderio.core.util.ARG_DIALOG_TAG) ?: dialog.javaClass.name) =
        doWhenRunning(ToolbarActivityShowDialog(dialog, allowMultipleInstances, tag))

    /** Shows a new dialog of [screen]. */
    fun showDialogScreen(screen: com.dorderio.core.base.DialogScreenFactory) = showDialogScreen(screen.create())

    fun showDialogScreen(dialog: com.dorderio.core.fragment.DialogScreenFragment, allowMultipleInstances: Boolean = false) =
        showDialog(dialog, allowMultipleInstances)

    /** Removes every fragment shown for [screen]. */
    fun removeScreen(screen: Page) = doWhenRunning { RemoveScreenFragments(screen).removeScreenFragments(this) }

    fun removeFragment(fragment: androidx.fragment.app.Fragment) = doWhenRunning { RemoveFragment(fragment).removeFragment(this) }

    /** The visibility of the layout's main progress bar (R.id.mainProgress), GONE without one. */
    var mainProgressVisibility: Int
        get() = findViewById<View>(R.id.mainProgress)?.visibility ?: View.GONE
        set(value) { findViewById<View>(R.id.mainProgress)?.visibility = value }

    fun showProgress(message: String? = null) {
        hideProgress()
        progressDialog = showProgressDialog(message, null as String?)
    }

    fun showProgress(@androidx.annotation.StringRes messageId: Int) = showProgress(getString(messageId))

    fun showProgressDialogWithTitle(@androidx.annotation.StringRes headingId: Int, @androidx.annotation.StringRes messageId: Int) {
        hideProgress()
        progressDialog = showProgressDialog(messageId, headingId)
    }

    /** Shows [message] in the progress dialog, opening one if none is up. */
    fun showProgressMessage(message: String) {
        progressDialog?.setProgressMessageText(message) ?: showProgress(message)
    }

    /** A progress dialog is up. */
    fun isProgressShowing(): Boolean = progressDialog != null

    /** Closes the progress dialog; true when one was showing. */
    fun hideProgress(): Boolean {
        val shown = progressDialog != null
        progressDialog?.dismissSafely()
        progressDialog = null
        return shown
    }

    /** The progress shown while work runs: the layout's progress view, else a progress dialog. */
    fun setProgressVisibility(visibility: Int) {
        val progress = findViewById<View>(R.id.progress)
        if (progress != null)
            progress.visibility = visibility
        else if (visibility == View.VISIBLE)
            showProgress()
        else
            hideProgress()
    }

    fun getProgressVisibility(): Int =
        findViewById<View>(R.id.progress)?.visibility ?: if (progressDialog != null) View.VISIBLE else View.GONE

    /** The activity is in front of the user. */
    val isForeground: Boolean get() = isRunning()

    /** Shows [message] in a bar over the content, for a Snackbar [duration], in [color]. */
    fun showMessage(message: String, duration: Int, color: Int) {
        val parent = snackbarParentView() ?: return
        Snackbar.make(parent, message, duration).setBackgroundTint(color).show()
    }

    /** Starts [intent] and finishes this activity, then runs [then]. */
    fun startActivityAndFinish(intent: Intent, then: () -> Unit) {
        startActivity(intent)
        finish()
        then()
    }

    /** Starts [intent], then runs [then] (e.g. finish). */
    fun launchActivity(intent: Intent, then: (() -> Unit)? = null) {
        startActivity(intent)
        then?.invoke()
    }

    /** Starts [intent]; [callback] runs once the started activity returns, whatever its result. */
    fun startActivityWithCallback(intent: Intent, callback: () -> Unit) {
        lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Intent>
        launcher = activityResultRegistry.register("callback${System.nanoTime()}", androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) {
            launcher.unregister()
            callback()
        }
        launcher.launch(intent)
    }

    /** Whether the app bar is scrolled fully out of sight (no app bar counts as expanded). */
    fun isAppBarCollapsed(): Boolean = appBar?.let { it.totalScrollRange > 0 && it.top <= -it.totalScrollRange } ?: false

    /** Shows [screen] in [containerId] in place of the screen there, with [transition] when [animate]. */
    fun replaceScreen(screen: ScreenFragment, containerId: Int, transition: Transition?, addToBackStack: Boolean, animate: Boolean) =
        showScreen(transition, animate, screen, addToBackStack, containerId, false)

    /** Opens [screens] in order, each on top of the one before (back goes through them). */
    fun navigateTo(screens: List<Class<out android.app.Activity>>) {
        if (screens.isNotEmpty()) startActivities(screens.map { Intent(this, it) }.toTypedArray())
    }

    companion object {
        /** The toolbar's height in dp (Material's app bar). */
        fun toolbarHeight(): Int = 56

        /** Shows [text] over [activity]'s content in [color]; with [actionLabel] it stays until its action ([onAction]) is tapped. */
        fun showSnackbar(activity: ToolbarActivity, text: String, color: Int, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
            val parent = activity.snackbarParentView() ?: return
            Snackbar.make(parent, text, if (actionLabel != null) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG).setBackgroundTint(color)
                .apply { actionLabel?.let { setAction(it) { onAction?.invoke() } } }.show()
        }

        /** The work [activity]'s progress showed is done: the progress closes and [action] runs. */
        fun onProgressComplete(activity: ToolbarActivity, action: () -> Unit) {
            activity.hideProgress()
            action()
        }

        /** Hands [intent] to [onActivityExists] only while [activity], the one that asked for it, is running. */
        fun executePendingIntentIfOriginalActivityIsRunning(onActivityExists: (Intent) -> Unit, activity: ToolbarActivity, intent: Intent) {
            if (activity.isRunning()) onActivityExists(intent)
        }
    }
}
