package com.dorderio.app.fragments.editor

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.defaultRestrictions
import com.dorderio.app.utilities.isFunctionRestricted
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.FragmentUtils.argumentsOf
import com.dorderio.core.util.ignoreExceptions
import com.dorderio.core.util.isViewAvailable
import com.dorderio.core.util.launchInScope
import org.json.JSONObject
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.core.base.popBackStackSafely
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.util.launchSafely

/**
 * Paginated recycler screen whose nested scrolling can be locked through events and which carries function
 * restrictions.
 */
abstract class LockableRecyclerScreenFragment<T : Any> : PaginatedRecyclerScreenFragment<T>() {

  /**
   * Whether the nested scrolling of the child should be locked or not. If `null` no changes are applied.
   */
  private var lockNestedScrolling: Boolean? = null

  /**
   * When `true`, nested scrolling is unlocked once the last item is reached; otherwise the app bar collapses when
   * scrolling down hits the bottom. Passed on to screens shown from here.
   */
  private var toggleNestedScrollingLock = false

  var restrictions: JSONObject = defaultRestrictions()

  /** The editor this screen is shown in, if any. */
  val editor: EditorActivity? get() = activity as? EditorActivity

  /** The tabs this screen is a page of, if any. */
  val pager: PagerScreenFragment? get() = parentFragment as? PagerScreenFragment

  /** Goes back from a screen shown over this one in the same tabs or activity. */
  fun navigateBack() {
    val fm = if (childFragmentManager.backStackEntryCount > 0) childFragmentManager else parentFragmentManager
    fm.popBackStackSafely()
  }

  /** Shows [screen] in this screen's own [containerId], over the list. */
  fun addChildScreen(screen: ScreenFragment, containerId: Int, transition: Transition?, addToBackStack: Boolean) {
    childFragmentManager.beginTransaction().apply {
      transition?.let { setCustomAnimations(it.enter, it.exit, it.popEnter, it.popExit) }
      add(containerId, screen)
      if (addToBackStack) addToBackStack(screen.name)
    }.commitAllowingStateLoss()
  }

  /** Rebuilds the list from the cache, from outside a coroutine. */
  fun reloadFromCache() {
    lifecycleScope.launchSafely { refreshFromCache() }
  }

  fun findItem(predicate: (T) -> Boolean): T? = items.firstOrNull(predicate)

  /** Binds again the row of [item]. */
  fun updateItem(item: T) {
    val index = items.indexOf(item)
    if (index > -1) notifyItemChanged(index)
  }

  fun refreshAdapter() = adapter?.notifyDataSetChanged()

  open fun isRestricted(function: String) = restrictions.isFunctionRestricted(function)

  /** The key this screen's list is cached and paged under. */
  open val dataKey: String get() = name

  /** The list under [dataKey] needs loading from the network anew. */
  open fun isDataStale(dataKey: String): Boolean = com.dorderio.app.model.isDataStale(dataKey)

  fun markDataFresh(dataKey: String) = com.dorderio.app.model.markDataFresh(dataKey)

  /** The fragment this screen is shown in (the tabs or panel it is a page of), if any. */
  fun parentContainer(): androidx.fragment.app.Fragment? = parentFragment

  /** The screen this one is a page of, if any. */
  fun parentScreen(): ScreenFragment? = parentFragment as? ScreenFragment

  /** Called as the screen is shown to the user (its page selected, or resumed while selected) or hidden. */
  open fun onVisibilityChanged(isVisibleToUser: Boolean) { }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isResumed) onVisibilityChanged(isVisibleToUser)
  }

  override fun onResume() {
    super.onResume()
    if (userVisibleHint) onVisibilityChanged(true)
  }

  override fun showScreen(
    screen: ScreenFragment,
    container: Int,
    transition: Transition?,
    addToBackStack: Boolean,
    isScreen: Boolean
  ) {
    // Written before super.showScreen so the shown screen already finds the flag in its arguments
    // when onCreate reads it.
    argumentsOf(screen).putBoolean("cmdToggleNestedScrollingLock", toggleNestedScrollingLock)

    super.showScreen(screen, container, transition, addToBackStack, isScreen)

    if (lockNestedScrolling != null)
      // Re-sends the current lock after 200 ms so screens shown from here take on the same state.
      // Skipped while no lock event has arrived yet.
      Event("cmdToggleNestedScrollingLock", booleanValue = lockNestedScrolling).send(200L)
  }

  override fun setItems(items: Collection<T>?) {
    super.setItems(items)

    if (lockNestedScrolling != null)
      lifecycleScope.launchInScope { applyNestedScrollingLock() }
  }

  private fun setNestedScrollingLocked(locked: Boolean) {
    if (isViewAvailable(this))
      recyclerView.isNestedScrollingEnabled = !locked
  }

  /**
   * Returns `null` if the function body ends normally, otherwise returns the throwable causing abnormal termination.
   */
  private fun applyNestedScrollingLock(): Throwable? =
    ignoreExceptions {
      // With toggling on, reaching the last item always unlocks, so the parent can scroll. For
      // example, with 20 items and last visible position 19, the result is unlocked whatever the
      // lock value is.
      if (!toggleNestedScrollingLock || layoutManager == null || getLastVisiblePosition() != layoutManager!!.itemCount - 1)
        lockNestedScrolling?.let { setNestedScrollingLocked(it) }
      else
        setNestedScrollingLocked(false)
    }

  private lateinit var verticalScrollListener: RecyclerView.OnScrollListener

  override fun updateScrollListener() {
    super.updateScrollListener()

    recyclerView.run {
      // Removed first so repeated calls never add the listener twice. setupScrollListener must run
      // before this, or the lateinit listener throws.
      removeOnScrollListener(verticalScrollListener)

      val isVertical = when (layoutManager) {
        is LinearLayoutManager -> (layoutManager as LinearLayoutManager).orientation == LinearLayoutManager.VERTICAL
        is StaggeredGridLayoutManager -> (layoutManager as StaggeredGridLayoutManager).orientation == StaggeredGridLayoutManager.VERTICAL
        else -> null
      }

      // Horizontal layouts and other layout managers (null) get no listener.
      if (isVertical == true)
        addOnScrollListener(verticalScrollListener)
    }
  }

  override fun setupScrollListener() {
    super.setupScrollListener()

    verticalScrollListener = object : RecyclerView.OnScrollListener() {
      override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        applyNestedScrollingLock()
        if (!toggleNestedScrollingLock && dy > 0 && !rv.canScrollVertically(1)) {
          // At the bottom
          toolbarActivity?.appBar?.setExpanded(false)
        }
      }
    }
  }

  override fun setupViews(savedInstanceState: Bundle?) {
    super.setupViews(savedInstanceState)

    // Reapplies the stored lock to views that were recreated, since setNestedScrollingLocked does
    // nothing while no view exists.
    lockNestedScrolling?.let { setNestedScrollingLocked(it) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Defaults to true when the argument is absent.
    toggleNestedScrollingLock = arguments?.getBoolean("cmdToggleNestedScrollingLock", true) ?: true
    (savedInstanceState ?: arguments)?.takeIf { it.containsKey("argRestrictions") }?.run { restrictions = JSONObject(getString("argRestrictions")!!) }
  }

  override fun onEventMainThread(event: Event) {
    when (event.command) {
      "cmdToggleNestedScrollingLock" -> {
        // The event must carry booleanValue, or this throws.
        lockNestedScrolling = event.booleanValue!!
        setNestedScrollingLocked(lockNestedScrolling!!)
      }
      else -> Unit
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Kept as a string; onCreate prefers this over the arguments on restore.
    outState.putString("argRestrictions", restrictions.toString())
  }
}
