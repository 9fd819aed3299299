/*
 * Combines a recycler-backed screen with the account setup flow by extending
 * RecyclerScreenFragment and implementing AccountSetup. Members declared by both supertypes must
 * be overridden, and each override picks one side with super<...>. Most callbacks go to
 * AccountSetup, and isIdle requires both sides.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.ScreenFragment

abstract class AccountSetupRecyclerScreen<T> : RecyclerScreenFragment<T>(), AccountSetup {
    /**
     * Starts as true; subclasses may set it to false.
     */
    override var showDropOutDialog = true

    override fun onScreenShown(screen: Screen, result: Boolean) = super<AccountSetup>.onScreenShown(screen, result)

    override fun onFragmentShown(fragment: ScreenFragment, result: Boolean) = super<AccountSetup>.onFragmentShown(fragment, result)

    /**
     * Does nothing here, so subclasses override it to react to completion.
     */
    override fun onSetupCompleted() = Unit

    override fun setProgressVisible(visible: Boolean) = super<AccountSetup>.setProgressVisible(visible)

    /**
     * Gives AccountSetup this fragment's toolbar activity, which may be null.
     */
    override val hostActivity: ToolbarActivity?
        get() = toolbarActivity

    /**
     * Reads the inherited reason once, on first access, and caches it afterwards.
     */
    override val reason: String by lazy { super.reason }

    // Idle only when both the recycler and the account setup flow are idle
    override val isIdle: Boolean
        get() = super<RecyclerScreenFragment>.isIdle && super<AccountSetup>.isIdle

    override fun onSetupRetry() = super<AccountSetup>.onSetupRetry()

    override fun onDismiss() = super<AccountSetup>.onDismiss()

    override fun onEventMainThread(event: Event) = super<AccountSetup>.onEventMainThread(event)

    override fun isStepValid(): Boolean = super<AccountSetup>.isStepValid()

    override fun getStepTitle(index: Int) = super<AccountSetup>.getStepTitle(index)

    override fun getSubtitle() = super<AccountSetup>.getSubtitle()

    override fun onDialogResult(screen: DialogScreen, result: Boolean) = super<AccountSetup>.onDialogResult(screen, result)
}
