package com.dorderio.app.fragments.tour

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.resourceId
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.capitalizeWords
import com.dorderio.core.util.lowerCaseName
import com.dorderio.core.util.toWords

/**
 * One step of the set-up tour, shown as an alert: its [screen], its layout, its place in the tour
 * ([setupPage] of [totalPages]) and the buttons that move between steps.
 */
abstract class TourStepBase : DialogScreenFragment() {
    abstract val screen: DialogScreen

    @get:LayoutRes
    abstract val layoutId: Int

    abstract val totalPages: Int

    /** The step's index in the tour, -1 when it is not part of it. */
    abstract val setupPage: Int

    override val layoutResId: Int
        get() = layoutId

    override val titleResId: Int
        get() = resourceId("dialog_title_${screen.lowerCaseName}", "string")

    override val screenName: String
        get() = screen.name.toWords().capitalizeWords()

    /** Adds the step's buttons to the alert. */
    open fun setupButtons(db: AlertDialog.Builder) = Unit

    override fun configureAlert(builder: AlertDialog.Builder) = setupButtons(builder)

    /** Shows the step [next]; the alert closes itself once a button is tapped. */
    fun goTo(next: DialogScreen) {
        (activity as? ToolbarActivity)?.showDialogScreen(next)
    }

    /** Sets up the step's views once they exist. */
    open fun setUpView(savedInstanceState: Bundle?) = Unit

    override fun restoreState(savedInstanceState: Bundle?) = setUpView(savedInstanceState)

    fun setProgressVisibility(visibility: Int) = setMainProgressVisibility(visibility)
}
