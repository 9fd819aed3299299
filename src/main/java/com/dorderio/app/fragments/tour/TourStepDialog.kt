package com.dorderio.app.fragments.tour

import android.annotation.SuppressLint
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.Constants
import com.dorderio.core.base.resourceId
import com.dorderio.core.util.lowerCaseName
import com.dorderio.pdf.R

/**
 * A base class for dialogs that display one step of the tour
 */
abstract class TourStepDialog : TourStepBase() {

    override fun setupButtons(db: AlertDialog.Builder) {
        super.setupButtons(db)

        // Captured once so the Next and Back handlers both use the step index from when the
        // buttons were built.
        val page = setupPage
        val flow = Constants.setupFlow

        db.setPositiveButton(R.string.next) { _, _ ->
            showNextPage(page, flow)
        }

        // The first step gets no Back button, and neither does a screen missing from the flow
        // (index -1).
        if (page > 0)
            db.setNegativeButton(R.string.back) { _, _ -> goTo(flow[page - 1]) }
    }

    /**
     * One page more than the flow, for the app theme step that follows its last entry.
     */
    override val totalPages get() = Constants.setupFlow.size + 1

    override val setupPage get() = Constants.setupFlow.indexOf(screen)

    @get:SuppressLint("ResourceType")
    override val layoutId: Int
        get() = resourceId("dialog_${screen.lowerCaseName}", "layout")

    protected open fun showNextPage(page: Int = setupPage, flow: List<DialogScreen> = Constants.setupFlow) {
        // After the last step of the flow, continue with the app theme setup
        goTo(if (page < flow.size - 1) flow[page + 1] else DialogScreen.SETUP_APP_THEME)
    }
}
