package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The account set-up's formats step: the format categories to check, saved to the user's profile as
 * "dorderio_formats" (the checked categories' ids); with none checked, the step moves on without saving.
 */
class SetupFormats : TourStepBase() {
    override val screen = DialogScreen.SETUP_FORMATS
    override val layoutId = R.layout.dialog_setup_formats
    override val totalPages get() = AccountSetupActivity.steps.size
    override val setupPage get() = AccountSetupActivity.steps.indexOf(screen)

    /** True while the checked formats are being saved, so a second tap does not save them again. */
    var committingFormats = false

    private var categories: List<FormatCategory> = emptyList()

    override fun setupButtons(db: AlertDialog.Builder) {
        isCancelable = false
        db.setPositiveButton(R.string.next, null)
    }

    override fun onAlertShown(alert: AlertDialog) {
        lifecycleScope.launch { setupFormatsOnCreateView() }
        // Kept open until the formats are saved: the step closes itself in showScreen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { commitFormats() }
    }

    /** Loads the format categories (from the server when none are loaded) and lists them to check. */
    suspend fun initFormats() {
        setProgressVisibility(0)
        if (!Dorderio.formatsRepository.isLoaded())
            Dorderio.formatsRepository.fetchFormats()
        categories = Dorderio.formatsRepository.categories().filter { !it.hidden }
        val container = view?.findViewById<ViewGroup>(R.id.container) ?: return
        container.removeAllViews()
        categories.forEach { category ->
            container.addView(CheckBox(container.context).apply {
                text = category.title
                isChecked = category.selected
                setOnCheckedChangeListener { _, checked -> category.selected = checked }
            })
        }
        setProgressVisibility(8)
    }

    private fun commitFormats() {
        if (committingFormats) return
        committingFormats = true
        setProgressVisibility(0)
        val chosen = categories.filter { it.selected }
        if (chosen.isEmpty()) {
            lifecycleScope.launch { resetFormatsAndShowTheme(this@SetupFormats) }
            return
        }
        requireActivity().updateUserProfile(
            "dorderio_formats" to JSONArray(chosen.map(FormatIdMapper)),
            onError = { committingFormats = false; setProgressVisibility(8); false },
            onSuccess = { lifecycleScope.launch { notifyFormatsChanged(this@SetupFormats, categories.map(FormatToPair).toMap()) } }
        )
    }

    /** Closes this step and shows [next]. */
    fun showScreen(next: DialogScreen) {
        (activity as? AccountSetupActivity)?.showNextStep(screen) ?: goTo(next)
        dismissAllowingStateLoss()
    }
}
