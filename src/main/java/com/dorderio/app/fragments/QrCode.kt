/*
 * Wires the QR code form to QrViewModel and renders what it holds. Every tab, button, slider and
 * text field sends a QrViewAction through actions.dispatch. Text edits are not sent at once: each
 * change cancels that field's job in fieldJobs and starts dispatchDelayedSearch in its place, and
 * the submit button waits on those jobs through awaitFieldJobs. The model's state flow reaches
 * QrCodeRenderStateReference, minus states that QrCodeStateComparator counts as equal. Its created
 * flow goes to the parent fragment manager.
 */
package com.dorderio.app.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.viewmodel.qrcode.QrViewAction
import com.dorderio.app.viewmodel.qrcode.QrViewMode
import com.dorderio.app.viewmodel.qrcode.QrViewModel
import com.dorderio.app.viewmodel.qrcode.QrViewState
import com.dorderio.app.viewmodel.qrcode.QrViewTextField
import com.dorderio.core.util.launchSafely
import com.dorderio.pdf.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Makes a QR code (Screen.QR_CODE, shown by the editor): a link or a contact card, its padding,
 * and a live preview. The code created is handed to the host as the fragment result
 * [RESULT_KEY] with its JSON under "json".
 */
class QrCode : HiltQrCodeScreenFragment() {
    override val screen = Screen.QR_CODE
    override val layoutId = R.layout.fragment_qr_code

    internal val viewModel: QrViewModel by viewModels()
    /**
     * The same view model under a second name; all UI events go through it.
     */
    internal val actions: QrViewModel get() = viewModel

    /** The state last rendered; null before the first render. */
    internal var currentState: QrViewState? = null
    internal var firstRender = true

    /** The text changes waiting to be dispatched, by field. */
    internal val fieldJobs = mutableMapOf<QrViewTextField, Job>()

    /**
     * Filled in onCreateView with one entry per QrViewTextField, null where the layout lacks that
     * view; until then it is empty, so the Birthday lookups do nothing.
     */
    internal var fieldLayouts: Map<QrViewTextField, TextInputLayout?> = emptyMap()

    /**
     * Each getter below looks its view up again on every read; requireView throws when the
     * fragment has no view.
     */
    private fun <V : View> find(id: Int): V = requireView().findViewById(id)
    internal val valueLabel: TextView get() = find(R.id.tvPaddingValue)
    internal val progressBar: SeekBar get() = find(R.id.sbPadding)
    internal val expandIcon: View get() = find(R.id.ivExpandOptions)
    internal val optionsPanel: View get() = find(R.id.llOptions)
    internal val submitButton: MaterialButton get() = find(R.id.bCreateQr)
    internal val premiumBadge: TextView get() = find(R.id.tvPremium)
    internal val gatePanel: View get() = find(R.id.llGate)
    internal val accentIcon: ImageView get() = find(R.id.ivAccentColor)
    internal val secondaryIcon: ImageView get() = find(R.id.ivSecondaryColor)
    internal val webView: WebView get() = find(R.id.wvQrPreview)
    internal val emptyState: View get() = find(R.id.tvQrPreviewEmpty)
    internal val logoImage: ImageView get() = find(R.id.ivLogo)
    internal val logoText: TextView get() = find(R.id.tvLogo)

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Every field gets a key here, since layoutIdOf covers all ten values.
        fieldLayouts = QrViewTextField.values().associateWith { requireView().findViewById<TextInputLayout?>(layoutIdOf(it)) }
        fieldLayouts.forEach { (key, layout) ->
            val editText = layout?.editText ?: return@forEach
            editText.doAfterTextChanged { s ->
                val text = s ?: return@doAfterTextChanged
                // A field keeps one job at most: an earlier text still waiting for its delay is
                // cancelled, so only the latest text of that field goes on.
                fieldJobs[key]?.cancel()
                // Runs in the view's lifecycle scope, so waiting jobs end with the view.
                fieldJobs[key] = viewLifecycleOwner.lifecycleScope.launchSafely { dispatchDelayedSearch(text.toString(), editText, key, text) }
            }
        }
        // The birthday's end icon opens the picker, or clears the date when one is set.
        fieldLayouts[QrViewTextField.Birthday]?.apply {
            endIconMode = TextInputLayout.END_ICON_CUSTOM
            setEndIconOnClickListener { pickBirthday() }
        }

        find<View>(R.id.bModeQr).setOnClickListener { actions.dispatch(QrViewAction.ModeChanged(QrViewMode.Qr)) }
        find<View>(R.id.bModeContactCard).setOnClickListener { actions.dispatch(QrViewAction.ModeChanged(QrViewMode.ContactCard)) }
        find<View>(R.id.bMoreInfo).setOnClickListener { actions.dispatch(QrViewAction.MoreInfoClicked) }
        find<View>(R.id.llOptionsHeader).setOnClickListener { actions.dispatch(QrViewAction.OptionsToggled) }
        // Tapping the logo removes it only when one is set.
        logoImage.setOnClickListener { if (viewModel.state.value.logo.isNotEmpty()) actions.dispatch(QrViewAction.LogoRemoved) }
        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set in code arrives with fromUser false and is not sent back, so
                // rendering the slider does not feed itself.
                if (fromUser) actions.dispatch(QrViewAction.SliderChanged(progress))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Text still waiting for its delay goes in before the code is created.
        submitButton.setOnClickListener { viewLifecycleOwner.lifecycleScope.launchSafely { awaitFieldJobs() } }

        viewLifecycleOwner.lifecycleScope.launchSafely {
            // The collector renders each state that the comparator finds changed.
            viewModel.state.distinctUntilChanged(QrCodeStateComparator).collect(QrCodeRenderStateReference(this@QrCode))
        }
        viewLifecycleOwner.lifecycleScope.launchSafely {
            // A listener for RESULT_KEY on the parent fragment manager receives each created code.
            viewModel.created.collect { parentFragmentManager.setFragmentResult(RESULT_KEY, bundleOf("json" to it)) }
        }
    }

    /** Shows the fields of [mode] and marks its tab. */
    internal fun updateMode(mode: QrViewMode) {
        find<View>(R.id.bModeQr).isSelected = mode == QrViewMode.Qr
        find<View>(R.id.bModeContactCard).isSelected = mode == QrViewMode.ContactCard
        // More info is shown only for the contact card.
        find<View>(R.id.bMoreInfo).visibility = if (mode == QrViewMode.ContactCard) View.VISIBLE else View.GONE
    }

    /** Clears the birthday, or picks one (sent as yyyy/MM/dd). */
    private fun pickBirthday() {
        // Decides by the model's state, not by the edit text: a state with no birthday opens the
        // picker, and any other state clears the field.
        if (viewModel.state.value.textFields[QrViewTextField.Birthday]?.text.isNullOrEmpty()) {
            val now = Calendar.getInstance()
            // The picker starts on today's date. Its month is zero-based, so March (2) is written
            // as 03. Setting the text fires doAfterTextChanged, so the date goes through the same
            // delayed dispatch as typing.
            DatePickerDialog(requireContext(), { _, year, month, day ->
                fieldLayouts[QrViewTextField.Birthday]?.editText?.setText("%04d/%02d/%02d".format(year, month + 1, day))
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
        } else
            fieldLayouts[QrViewTextField.Birthday]?.editText?.setText("")
    }

    /**
     * Maps each field to the id of its TextInputLayout.
     */
    private fun layoutIdOf(field: QrViewTextField) = when (field) {
        QrViewTextField.Url -> R.id.tilUrl
        QrViewTextField.FirstName -> R.id.tilFirstName
        QrViewTextField.LastName -> R.id.tilLastName
        QrViewTextField.Phone -> R.id.tilPhone
        QrViewTextField.Email -> R.id.tilEmail
        QrViewTextField.JobTitle -> R.id.tilJobTitle
        QrViewTextField.Company -> R.id.tilCompany
        QrViewTextField.Address -> R.id.tilAddress
        QrViewTextField.WebsiteLink -> R.id.tilWebsiteLink
        QrViewTextField.Birthday -> R.id.tilBirthday
    }

    companion object {
        /** The fragment result key under which the created code is handed on. */
        const val RESULT_KEY = "qrCode"
    }
}
