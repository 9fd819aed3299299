/*
 * Applies a QrViewState to the fragment's views, comparing it with the last rendered state so that
 * many unchanged parts are skipped. Text field layouts get their text, visibility and errors
 * first. The slider, panels, buttons, icons, web preview and logo controls follow. Entering the
 * MoreInfoSheet modal builds a dialog of field rows whose clicks and dismissal dispatch actions
 * back. The first call also starts viewModel.load(), and currentState is replaced only at the end.
 */
package com.dorderio.app.fragments

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.dorderio.app.utilities.toDisplayName
import com.dorderio.app.viewmodel.qrcode.QrViewAction
import com.dorderio.app.viewmodel.qrcode.QrViewModal
import com.dorderio.app.viewmodel.qrcode.QrViewMode
import com.dorderio.app.viewmodel.qrcode.QrViewState
import com.dorderio.app.viewmodel.qrcode.QrViewTextField
import com.dorderio.core.base.colorFor
import com.dorderio.core.base.defaultColor
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxFloat
import com.dorderio.core.base.resString
import com.dorderio.core.base.resolveString
import com.dorderio.core.base.textColorOf
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.setBackgroundTint
import com.dorderio.core.util.setDrawableEndResWithIntrinsicBounds
import com.dorderio.core.util.setImageTint
import com.dorderio.core.util.textOf
import com.dorderio.core.util.toTitleCase
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException

suspend fun QrCode.renderState (
    newState: QrViewState
): Unit {
    when {
        // On the first render currentState is null, so the mode always differs and updateMode
        // runs.
        newState.mode != currentState?.mode -> updateMode(newState.mode)
    }
    fieldLayouts.forEach { (textField, layout) ->
        layout?.let { layout ->
            val value = newState.textFields[textField]!!
            val editText = layout.editText
            val text = editText?.let {
                com.dorderio.core.util.textOf(it)
            }
            if (text != value.text) {
                when {
                    // Birthday is overwritten from state whenever it differs, while other fields
                    // are written only while empty, so text being typed is not replaced by an
                    // older state value.
                    textField == QrViewTextField.Birthday ->  {
                        layout.editText?.setText(value.text)

                        layout.setEndIconDrawable(if (value.text.isNotEmpty()) R.drawable.ic_close_24dp else R.drawable.ic_posts_24dp)
                    }
                    (layout.editText?.text?.isEmpty() == true) -> {
                        layout.editText?.setText(value.text)
                    }
                }
            }

            layout.setVisibility(if (value.visible) View.VISIBLE else View.GONE)

            // Only the link and email fields show an error, and only while their value is flagged
            // invalid; passing null clears it.
            when {
                (textField == QrViewTextField.WebsiteLink || textField == QrViewTextField.Url) ->
                    layout.setError(if (value.invalid) resString(R.string.invalid_url) else null)
                textField == QrViewTextField.Email ->
                    layout.setError(if (value.invalid) resString(R.string.please_enter_a_valid_email_address) else null)
            }
        }
    }

    // The label text doubles as the last rendered slider value: with sliderValue 5 and label "5"
    // nothing happens, otherwise both the label and the progress bar are set.
    when (newState.sliderValue.toString()) {
        (com.dorderio.core.util.textOf(valueLabel)) ->
            Unit
        else -> {
            valueLabel.setText(newState.sliderValue.toString())
            progressBar.setProgress(newState.sliderValue)
        }
    }

    val lastState = currentState
    when {
        (newState.optionsExpanded != lastState?.optionsExpanded) -> {
            // Each change of the expanded flag flips the icon by half a turn; the first render sets it directly.
            if (lastState == null) expandIcon.setRotation(if (newState.optionsExpanded) 180f else 0f)
            else expandIcon.animate().rotationBy(180f).start()
            optionsPanel.setVisibility(if (newState.optionsExpanded) View.VISIBLE else View.GONE)
        }
    }

    submitButton.apply {
        // Resource 0 removes the icon, so the crown appears only in ContactCard mode when
        // submitting needs premium.
        setIconResource(if (newState.submitRequiresPremium && newState.mode == QrViewMode.ContactCard) R.drawable.crown_circle else 0)

        setEnabled(newState.submitEnabled)
    }

    premiumBadge.setDrawableEndResWithIntrinsicBounds(if (!newState.showPremiumBadge) 0 else R.drawable.crown_circle)

    gatePanel.setVisibility(if (newState.gateVisible) View.VISIBLE else View.GONE)

    // This local shadows the property but still holds the previous state, because the property is
    // assigned only at the end.
    val currentState = currentState
    when {
        (newState.accentColor != currentState?.accentColor) ->
            accentIcon.setImageTint(newState.accentColor)
    }

    when {
        (newState.secondaryColor != currentState?.secondaryColor) ->
            secondaryIcon.setImageTint(newState.secondaryColor)
    }

    when {
        (newState.previewData != currentState?.previewData) ->
            webView.run {
                when {
                    // A non-empty preview is loaded into the web view with null MIME type and
                    // encoding; an empty one hides the web view and shows the empty-state view
                    // instead.
                    newState.previewData.isNotEmpty() -> {
                        setVisibility(View.VISIBLE)
                        emptyState.setVisibility(View.GONE)
                        loadData(newState.previewData, null, null)
                    }
                    else -> {
                        setVisibility(View.GONE)
                        emptyState.setVisibility(View.VISIBLE)
                    }
                }
            }
    }

    val hasLogo = newState.logo.isNotEmpty()
    when {
        (newState.logo != currentState?.logo) -> {
            logoImage.setImageResource(if (hasLogo) R.drawable.ic_remove_24dp else R.drawable.ic_add_24dp)
            logoImage.setBackgroundTint(if (hasLogo) colorFor(R.color.error_pale) else defaultColor())
            logoText.setText(if (hasLogo) R.string.remove_logo else R.string.upload_a_logo)
        }
    }

    val modal = newState.modal
    when {
        // The sheet opens only on the transition into MoreInfoSheet; later states carrying the
        // same modal do not reopen it.
        modal != currentState?.modal && modal != null && modal == QrViewModal.MoreInfoSheet -> {
            try {
                // requireActivity throws when the fragment is detached; the catch below reports
                // that failure and the dialog is skipped.
                val context = requireActivity()
                val dialog = DialogScreenFragment.createDialog(context)
                val hostActivity = getActivity()
                when {
                    hostActivity != null -> {
                        val container = LinearLayout(hostActivity)
                        container.setOrientation(LinearLayout.VERTICAL)
                        val padding = dpToPx(16)
                        container.setPadding(padding, padding, padding, padding)
                        // The rows come from the view model's current state, not from newState.
                        for (field in this.viewModel.state.value.fields) {
                            val textView = com.dorderio.core.view.TextView(requireActivity())
                            textView.setTextColor(textColorOf(getActivity()))
                            // The label is the field name passed through toDisplayName with a
                            // space separator, title-cased, with spaces turned into underscores,
                            // then looked up as a string resource name.
                            textView.setText(toTitleCase(toDisplayName(field.name, " ")).replace(" ", "_", false).resolveString("string"))
                            textView.setTextSize(16f)
                            textView.setGravity(Gravity.CENTER_VERTICAL)
                            val itemPadding = dpToPxFloat(8).toInt()
                            textView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
                            textView.setOnClickListener { view ->
                                run {
                                    // Dismissing here also fires the dismiss listener below, so
                                    // DialogDismissed follows FieldSelected.
                                    this@renderState.actions.dispatch(QrViewAction.FieldSelected(field))
                                    dialog.dismiss()
                                }
                            }
                            val itemHeight = dpToPxFloat(48).toInt()
                            container.addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
                        }
                        dialog.setOnDismissListener { dialogInterface ->
                            run {
                                this@renderState.actions.dispatch(QrViewAction.DialogDismissed)
                            }
                        }
                        dialog.setContentView(container)
                        dialog.show()
                    }
                }
            } catch (e: Throwable) {
                when {
                    // Cancellation is rethrown so the collecting coroutine stops; any other
                    // failure is reported at WARN, and the rest of the render still runs.
                    e is CancellationException ->
                            throw e
                }
                ErrorReporter.report(Log.WARN, e)
            }
        }
    }

    when {
        // viewModel.load() runs only on the first render, because the flag is cleared right after.
        this.firstRender ->
            this.viewModel.load()
    }

    this.firstRender = false

    this.currentState = newState
}
