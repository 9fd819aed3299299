@file:JvmName("FragmentUtils")

package com.pspdfkit.internal.utilities

import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.Modules

/* Utility methods to assist with working with {@link androidx.fragment.app.Fragment}s. */

/**
 * Adds a {@link Fragment} to a {@link FragmentManager}.
 *
 * @param fragmentManager The {@link FragmentManager} to which to add the {@link Fragment}.
 * @param fragment The {@link Fragment} to add.
 * @param fragmentTag A tag to identity the {@link Fragment}.
 * @param executeTransaction Whether or not to immediately execute the transaction around adding
 * the {@link Fragment}.
 * @return {@code true} if the {@link Fragment} has been added, {@code false} otherwise.
 */
@UiThread
fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, fragmentTag: String, executeTransaction: Boolean): Boolean {
    // The thread check runs before any transaction is built, so a call from another thread never
    // reaches the fragment manager.
    Modules.getThreading().ensureUiThread("addFragment() may only be called from the main thread.")

    // FragmentManager throws IllegalStateException when a fragment that is already added is added
    // again, so this case returns false and commits nothing.
    if (!fragment.isAdded) {
        // Adding with a tag and no container view gives a fragment without a view in the layout,
        // found later by this tag.
        val transaction = fragmentManager.beginTransaction().add(fragment, fragmentTag)
        if (executeTransaction) {
            // commitNow() runs the transaction before returning, so the fragment is attached once
            // this returns. commit() only schedules it on the main thread.
            transaction.commitNow()
        } else {
            transaction.commit()
        }
        // True means the transaction was committed. With executeTransaction false, the fragment is
        // not yet attached at this point.
        return true
    }
    return false
}

/**
 * Adds a {@link Fragment} to a {@link androidx.fragment.app.FragmentManager}
 * while allowing state loss.
 *
 * @param fragmentManager The {@link androidx.fragment.app.FragmentManager} to which to add the
 * {@link Fragment}.
 * @param fragment The {@link Fragment} to add.
 * @param fragmentTag A tag to identity the {@link Fragment}.
 * @param executeTransaction Whether to immediately execute the transaction associated with adding
 * the fragment.
 * @return {@code true} if the {@link Fragment} has been added, {@code false} otherwise.
 */
@UiThread
fun addFragmentAllowingStateLoss(fragmentManager: FragmentManager, fragment: Fragment, fragmentTag: String, executeTransaction: Boolean): Boolean {
    Modules.getThreading().ensureUiThread("addFragment() may only be called from the main thread.")

    if (!fragment.isAdded) {
        val transaction = fragmentManager.beginTransaction().add(fragment, fragmentTag)
        if (executeTransaction) {
            // Unlike addFragment(), this does not throw after the activity state has been saved.
            // The add may then be missing once that state is restored.
            transaction.commitNowAllowingStateLoss()
        } else {
            transaction.commitAllowingStateLoss()
        }
        return true
    }
    return false
}

/**
 * Removes a {@link Fragment} from a {@link FragmentManager} if it's present.
 *
 * @param fragmentManager {@link FragmentManager} from which to remove the retained {@link Fragment}.
 * @param fragmentTag tag by which to identify the retained {@link Fragment}.
 * @param executeTransaction Whether or not to immediately execute the transaction around
 * removing the {@link Fragment}.
 * @return {@code true} if the {@link Fragment} was removed, {@code false} otherwise.
 */
@UiThread
fun removeFragment(fragmentManager: FragmentManager, fragmentTag: String, executeTransaction: Boolean): Boolean {
    Modules.getThreading().ensureUiThread("removeFragment() may only be called from the main thread.")
    // A tag with no matching fragment yields false and opens no transaction.
    return (
        fragmentManager.findFragmentByTag(fragmentTag)?.let {
            removeFragment(fragmentManager, it, executeTransaction)
        }
            ?: false
        )
}

/**
 * Removes a {@link Fragment} from a {@link androidx.fragment.app.FragmentManager} while allowing state loss.
 *
 * @param fragmentManager The {@link androidx.fragment.app.FragmentManager} from which
 * to remove the {@link Fragment}.
 * @param fragmentTag The tag by which to identify the {@link Fragment}.
 * @param executeTransaction Whether or not to commit the transaction synchronously.
 * @return Whether or not the {@link Fragment} was removed in a transaction.
 */
@UiThread
fun removeFragmentAllowingStateLoss(fragmentManager: FragmentManager, fragmentTag: String, executeTransaction: Boolean): Boolean {
    Modules.getThreading()
            .ensureUiThread("removeFragmentAllowingStateLoss() may only be called from the main thread.")
    return (
        fragmentManager.findFragmentByTag(fragmentTag)?.let {
            // This `return` leaves the whole function. The elvis default only applies when the tag
            // lookup found nothing.
            return removeFragmentAllowingStateLoss(fragmentManager, it, executeTransaction)
        }
            ?: false
        )
}

/**
 * Removes a {@link Fragment} from a {@link androidx.fragment.app.FragmentManager}.
 *
 * @param fragmentManager {@link androidx.fragment.app.FragmentManager} from which
 * to remove the {@link Fragment}.
 * @param fragment The {@link Fragment} to remove.
 * @param executeTransactionImmediately Whether or not to commit the transaction synchronously.
 * @return Whether or not the {@link Fragment} was removed in a transaction.
 *
 * @throws IllegalStateException If called after Activity state is saved.
 */
@UiThread
fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment, executeTransactionImmediately: Boolean): Boolean {
    Modules.getThreading().ensureUiThread("removeFragment() may only be called from the main thread.")
    // There is no isAdded check here, unlike the add helpers. The remove transaction is always
    // committed.
    val fragmentTransaction = fragmentManager.beginTransaction().remove(fragment)
    if (executeTransactionImmediately) {
        // commitNow() removes the fragment before returning. commit() defers the removal, and both
        // throw once the activity state has been saved.
        fragmentTransaction.commitNow()
    } else {
        fragmentTransaction.commit()
    }
    // Always true, so the tag-based overloads return true exactly when a fragment with that tag
    // was found.
    return true
}

/**
 * Removes a {@link Fragment} from a {@link androidx.fragment.app.FragmentManager} while allowing state loss.
 *
 * @param fragmentManager The {@link androidx.fragment.app.FragmentManager} from which
 * to remove the {@link Fragment}.
 * @param fragment The {@link Fragment} to remove.
 * @param executeTransaction Whether or not to commit the transaction synchronously.
 */
@UiThread
fun removeFragmentAllowingStateLoss(fragmentManager: FragmentManager, fragment: Fragment, executeTransaction: Boolean): Boolean {
    Modules.getThreading()
            .ensureUiThread("removeFragmentAllowingStateLoss() may only be called from the main thread.")

    val fragmentTransaction = fragmentManager.beginTransaction().remove(fragment)
    if (executeTransaction) {
        // The remove still takes effect, but it may be undone if the saved activity state is
        // restored.
        fragmentTransaction.commitNowAllowingStateLoss()
    } else {
        fragmentTransaction.commitAllowingStateLoss()
    }
    return true
}
