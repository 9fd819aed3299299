/*
 * Puts a screen fragment into a ToolbarActivity container, either stacking it over the visible
 * screen or replacing it. Along the way it applies an optional transition, tags only real screens,
 * and can add a back stack entry. After committing, it may flush pending transactions and records
 * a primary screen on the activity.
 */
package com.dorderio.core.activity

import android.util.Log
import android.view.View
import com.dorderio.core.base.prepareUi
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.logException
import java.util.concurrent.CancellationException

internal class ToolbarActivityShowScreen(
    private val transition: Transition?,
    private val isScreen: Boolean,
    private val screen: ScreenFragment,
    private val append: Boolean,
    private val container: Int,
    private val addToBackStack: Boolean
) : (ToolbarActivity) -> Unit {
    override fun invoke(doWhenRunning: ToolbarActivity) {
        prepareUi()

        val fm = doWhenRunning.supportFragmentManager
        val transaction = fm.beginTransaction()

        if (transition != null) transition.applyTransition(transaction)

        val tag = if (isScreen) screen.generateTag(fm) else null

        if (append) {
            // Appending leaves the current screen attached, so it is hidden and marked not
            // user-visible so that only the new screen shows.
            doWhenRunning.visibleScreen()?.also {
                it.view?.visibility = View.GONE
                it.userVisibleHint = false
            }
            transaction.add(container, screen, tag)
        } else
            transaction.replace(container, screen, tag)

        if (addToBackStack)
            // The back stack entry reuses the fragment tag, which is null when the fragment is not
            // a screen.
            transaction.addToBackStack(tag)

        val fragment = screen
        // Transaction failures are logged instead of crashing
        try {
            transaction.commit()
            if (doWhenRunning.executePendingImmediately)
                fm.executePendingTransactions()

            // The primary screen is recorded only after the commit and any immediate flush
            // succeed.
            if (fragment.isPrimary()) {
                doWhenRunning.primaryScreen = fragment
                doWhenRunning.onPrimaryScreenChanged()
            }
        } catch (e: CancellationException) {
            // This must be caught before IllegalStateException, its superclass, so that
            // cancellation still propagates.
            throw e
        } catch (e: IllegalArgumentException) {
            logException(Log.ERROR, e)
        } catch (e: IllegalStateException) {
            logException(Log.ERROR, e)
        }

        // This also runs after a caught transaction failure, so the activity counts a screen as
        // shown even if the commit threw.
        doWhenRunning.setHasShownScreen(true)
    }
}
