package com.dorderio.core.util

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity
import com.dorderio.core.fragment.ScreenFragment

/** Added, not being removed, not hidden and not detached. */
val Fragment.isActive: Boolean get() = isAdded && !isRemoving && !isHidden && !isDetached

fun Fragment.isAttached(): Boolean = isAdded && activity != null

/** The topmost screen of [fm] that passes [filter] (any, when null). */
fun findActiveFragment(fm: FragmentManager, filter: ((Fragment) -> Boolean)?): ScreenFragment? =
    fm.fragments.lastOrNull { it is ScreenFragment && (filter == null || filter(it)) } as ScreenFragment?

val Fragment.toolbarActivity: ToolbarActivity? get() = activity as? ToolbarActivity
fun Fragment.toolbarActivity(): ToolbarActivity? = activity as? ToolbarActivity
@JvmName("toolbarActivityOf")
fun toolbarActivity(fragment: Fragment): ToolbarActivity? = fragment.toolbarActivity()
fun Context?.toolbarActivity(): ToolbarActivity? = this.findActivity() as? ToolbarActivity
val Context?.toolbarActivity: ToolbarActivity? get() = toolbarActivity()
fun findToolbarActivity(context: Context?): ToolbarActivity? = context.toolbarActivity()

/** The root view of this fragment's activity's content, null when the fragment is not attached. */
fun Fragment.contentView(): android.view.View? = activity?.findViewById(android.R.id.content)

/** The fragment has its view and is added to a live activity. */
fun isViewAvailable(fragment: Fragment): Boolean = fragment.isAdded && fragment.view != null && fragment.activity.isAlive()

/** Runs [block]; null when it ends normally, else what it threw. */
inline fun ignoreExceptions(block: () -> Unit): Throwable? = try {
    block()
    null
} catch (t: Throwable) {
    t
}

/** The screen shown last among this manager's fragments for which [predicate] holds. */
fun FragmentManager.findScreenFragment(predicate: (Fragment) -> Boolean): ScreenFragment? =
    fragments.lastOrNull { it is ScreenFragment && predicate(it) } as ScreenFragment?
