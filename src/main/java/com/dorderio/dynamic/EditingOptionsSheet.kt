/*
 * Builds and runs a bottom sheet that lets the user choose how to work on an opened PDF: annotate
 * and sign (or redact), edit everything, or skip to view and search. offerEditingOptions inflates
 * the sheet and fills its header from the lock state. It works out a credit limit off the main
 * thread, preselects an option, and wires the click and dismiss handlers through the forward
 * functions. One Ref.BooleanRef is shared by those handlers and records whether the user chose an
 * option, so dismissal analytics can tell a choice from a plain close. The ProUnlockedListener is
 * registered only when an upgrade offer is shown, and it is removed when the sheet is dismissed.
 */
package com.dorderio.dynamic

import android.content.DialogInterface
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.EventParams
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.addProUnlockedListener
import com.dorderio.app.utilities.availableCredit
import com.dorderio.app.utilities.enableCredits
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.app.utilities.isPdfImportUnlocked
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.onPdfOpened
import com.dorderio.app.utilities.openPdfInEditor
import com.dorderio.app.utilities.removeProUnlockedListener
import com.dorderio.app.utilities.showUpgradeOffer
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formatString
import com.dorderio.core.base.hasTranslucentNavigation
import com.dorderio.core.base.putBoolean
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.setDrawableStartResWithIntrinsicBounds
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object EditingOptionsSheet {
    /**
     * Selects the edit-everything card. Annotate-and-sign is deselected first and the tapped card
     * selected second; because each call rewrites the Continue label, the selected card's label is
     * the one left showing.
     */
    fun selectOption(bAnnotateAndSign: View, bContinue: TextView, lockedAndCanBeUnlocked: Boolean, annotationsLocked: Boolean, bEditEverything: View) {
        forwardUpdateOptionButton(bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, false)
        forwardUpdateOptionButton(bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true)
    }

    /**
     * Mirror of selectOption: edit-everything is deselected first, then annotate-and-sign is
     * selected, so the label reflects annotate-and-sign.
     */
    fun selectOptionPair(bEditEverything: View, bContinue: TextView, lockedAndCanBeUnlocked: Boolean, annotationsLocked: Boolean, bAnnotateAndSign: View) {
        forwardUpdateOptionButton(bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, false)
        forwardUpdateOptionButton(bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true)
    }

    /**
     * Handler for the skip button. It sets the shared flag before dismissing, so onSheetDismissed
     * does not record the close as "Dismissed PDF edit options".
     */
    fun onViewAndSearchSelected(editingOptionsSelected: Ref.BooleanRef, sheet: BottomSheetDialog, tvBDirect: View) {
        editingOptionsSelected.element = true

        Analytics.track("Selected view and search")

        sheet.dismissSafely()
    }

    /**
     * Continue handler. It acts on whichever card is selected and then dismisses the sheet. The
     * two upgrade-offer paths return early, keeping the sheet open with the listener registered.
     */
    fun handleEditOption(bAnnotateAndSign: View, editingOptionsSelected: Ref.BooleanRef, annotationsLocked: Boolean, coordinator: PspdfCoordinator, unlockingFailed: Boolean, lockedAndCanBeUnlocked: Boolean, proUnlockedListener: ProUnlockedListener, bEditEverything: View, sheet: BottomSheetDialog, bContinue: View) {
        if (bAnnotateAndSign.isSelected) {
            editingOptionsSelected.element = true

            Analytics.track("Selected annotate and sign")

            // Unlocked annotations start annotating at once.
            if (!annotationsLocked) {
                coordinator.startAnnotating()
            } else if (unlockingFailed || isPdfUnlocked()) {
                coordinator.unlockPdf("annotate", loadIfUnlocked = { _, _ -> })
            } else if (lockedAndCanBeUnlocked) {
                addProUnlockedListener(proUnlockedListener)
                showUpgradeOffer(coordinator.activity, "Unlock PDF to annotate")
                return
            }
        } else if (bEditEverything.isSelected) {
            editingOptionsSelected.element = true

            Analytics.track("Selected edit everything")

            val activity = coordinator.activity

            // Each credit covers 10 pages. For example, with 3 credits a 30-page PDF passes, while
            // a 31-page PDF triggers the upgrade offer. The check is skipped when PDF import is
            // unlocked or credits are disabled.
            if (!isPdfImportUnlocked && enableCredits() && coordinator.project.pageCount() > availableCredit() * 10) {
                Analytics.track("Insufficient credits for PDF import")

                addProUnlockedListener(proUnlockedListener)
                showUpgradeOffer(activity, "Edit Everything")
                return
            }

            Analytics.track("Tapped PDF action", EventParams.of("option", "viewer_edit_everything"))

            // Without an activity the editor is not opened, but the sheet is still dismissed
            // below.
            if (activity != null)
                openPdfInEditor(activity, coordinator.project, "viewer_screen", false, true)
        }

        // Also reached when neither card is selected, so Continue then only closes the sheet.
        sheet.dismissSafely()
    }

    /**
     * Sets one card's selection and recomputes the Continue label. The label is "continue" for the
     * edit-everything card or when nothing is lockable. Otherwise it is "unlock PDF" if unlocking
     * is available, or "get pro plus" if annotations are locked. For example, annotate selected,
     * locked and unlockable, with annotationsLocked set and unlocking unavailable, gives "get pro
     * plus".
     */
    fun updateOptionButton(optionView: View, bContinue: TextView, lockedAndCanBeUnlocked: Boolean, annotationsLocked: Boolean, optionSelected: Boolean) {
        optionView.isSelected = optionSelected

        // Lifts the selected card by 16dp and flattens the deselected one.
        optionView.animate().translationZ(if (optionView.isSelected) dpToPx(16f) else 0f)

        // Continue is only ever enabled here, never disabled, so it stays enabled once any card
        // has been selected.
        if (optionSelected)
            bContinue.isEnabled = true

        bContinue.setTextResource(
                if (optionView.id == R.id.bEditEverything || !lockedAndCanBeUnlocked)
                    R.string.action_continue
                else if (isPdfUnlocked())
                    R.string.unlock_pdf
                else if (annotationsLocked)
                    R.string.get_pro_plus
                else
                    R.string.action_continue
        )
    }

    /**
     * Suspends while the credit balance loads, so it must be called from a coroutine. The sheet is
     * then shown or, if showing fails, the PDF is treated as opened directly.
     */
    suspend fun offerEditingOptions(coordinator: PspdfCoordinator, lockedAndCanBeUnlocked: Boolean, justUnlocked: Boolean, annotationsLocked: Boolean, unlockingFailed: Boolean, securityAction: SecurityAction?) {
        // Shared with the skip, Continue and dismiss handlers. It starts false and becomes true
        // once any option is chosen.
        val reacted = Ref.BooleanRef()

        // With neither a toolbar activity nor a fragment activity, the method returns here. No
        // sheet is shown and none of the open-tracking fallbacks at the end run.
        val bottomSheetDialog = DialogScreenFragment.createDialog(coordinator.wrappedScreen?.toolbarActivity() ?: coordinator.wrappedScreen?.fragment()?.activity ?: return)
        val sheetView = coordinator.wrappedScreen?.toolbarActivity()?.inflateLayout(R.layout.dialog_pdf_editing_options)
                ?: coordinator.wrappedScreen?.fragment()?.context?.inflateLayout(R.layout.dialog_pdf_editing_options) ?: return

        val bAnnotateAndSign: View = sheetView.findViewById(R.id.bAnnotateAndSign)
        val bEditEverything: View = sheetView.findViewById(R.id.bEditEverything)
        val bContinue: TextView = sheetView.findViewById(R.id.bContinue)

        // The header text is replaced only for PDFs that are locked but unlockable, or that were
        // just unlocked.
        if (lockedAndCanBeUnlocked || justUnlocked) {
            val tvTitle: TextView = sheetView.findViewById(R.id.tvTitle)
            val tvMessage: TextView = sheetView.findViewById(R.id.tvMessage)

            // The skip option appears only while annotations are locked.
            if (annotationsLocked) {
                val bSkip: TextView = sheetView.findViewById(R.id.bSkip)
                bSkip.visibility = View.VISIBLE
                bSkip.setOnClickListener { onViewAndSearchSelected(reacted, bottomSheetDialog, it) }
            }

            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

            // The branch expression sets the title and message and also yields the start drawable.
            // Just-unlocked and plain-encrypted files get the secure icon; failed or available
            // unlocks get the unlock icon.
            tvTitle.setDrawableStartResWithIntrinsicBounds(if (justUnlocked) {
                tvTitle.setText(R.string.pdf_unlocked)
                tvMessage.setText(formatString(R.string.as_part_of_your_subscription_s_has_automatically_unlocked_this_pdf_etc, Constants.companyName))
                R.drawable.ic_secure_24dp
            } else {
                val secondStringRes = R.string.this_file_is_encrypted
                if (unlockingFailed || isPdfUnlocked()) {
                    // A failed unlock shows its own title; otherwise the encrypted-file title is
                    // reused with a message about filling, signing and annotating.
                    tvTitle.setText(if (unlockingFailed) R.string.could_not_unlock_pdf else secondStringRes)
                    tvMessage.setText(R.string.to_fill_sign_or_annotate_etc)
                    R.drawable.ic_unlock_24dp
                } else {
                    tvTitle.setText(R.string.this_file_is_encrypted)
                    tvMessage.setText(R.string.but_we_can_help_you_edit_encrypted_files_etc)
                    R.drawable.ic_secure_24dp
                }
            })

            tvMessage.visibility = View.VISIBLE
        }

        // The limit stays null, and the label check below is skipped, for guests, for users with
        // import unlocked, when credits are off, or for PDFs above the page limit for credit
        // checks.
        val limit = if (!isSignedIn || isPdfImportUnlocked || !enableCredits() || coordinator.project.pageCount() > AppEnvironment.creditCheckPageLimit())
            null
        else {
            // The balance is read on the background dispatcher, and fresh credits are fetched only
            // when that balance is at or below the configured threshold.
            val balance = withContext(backgroundDispatcher()) { loadCreditsBalance(coordinator) }

            if (balance <= AppEnvironment.creditCheckBalanceLimit())
                Dorderio.repository.fetchCredits()
            else
                null
        }

        // Applies only if the edit-everything card is already selected at this point. With a limit
        // of 2, a PDF of up to 20 pages shows "continue" and a larger one shows "get pro plus",
        // unless unlocking is available.
        if (limit != null && bEditEverything.isSelected) {
            bContinue.setTextResource(if (isPdfUnlocked() || coordinator.currentProject.pageCount() <= limit * 10)
                R.string.action_continue
            else
                R.string.get_pro_plus)
        }

        // For redaction, the annotate card is repurposed in place (icon, title and details) and
        // preselected, so Continue runs the annotate branch.
        if (securityAction == SecurityAction.REDACT) {
            bAnnotateAndSign.findViewById<View>(R.id.ivAnnotationMode)?.let { iv ->
                (iv as? ImageView)?.setImageResource(2131231131)
            }

            bAnnotateAndSign.findViewById<View>(R.id.tvAnnotationMode)?.let { tv ->
                (tv as? TextView)?.setText(R.string.redact_text)
            }

            bAnnotateAndSign.findViewById<View>(R.id.tvAnnotationModeDetails)?.let { tv ->
                (tv as? TextView)?.setText(R.string.remove_sensitive_content_leave_no_trace)
            }

            updateOptionButton(bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true)
        } else if (securityAction == null && lockedAndCanBeUnlocked && !unlockingFailed && !isPdfUnlocked() && !isGuestMode)
            updateOptionButton(bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true)

        val proUnlockedListener = ProUnlockedListener(bAnnotateAndSign, bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked)
        // Each card's listener passes the tapped view as the card to select and the other card as
        // the one to clear.
        bAnnotateAndSign.setOnClickListener { forwardSelectPair(bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, it) }
        bEditEverything.setOnClickListener { forwardSelectOption(bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, it) }
        bContinue.setOnClickListener { forwardEditOption(bAnnotateAndSign, reacted, annotationsLocked, coordinator, unlockingFailed, lockedAndCanBeUnlocked, proUnlockedListener, bEditEverything, bottomSheetDialog, it) }

        bottomSheetDialog.setContentView(sheetView)

        // The sheet's parent container is what BottomSheetBehavior is attached to, so this lookup
        // works only after setContentView.
        val bottomSheet = sheetView.parent
        val behavior = BottomSheetBehavior.from(bottomSheet as View)
        // Skipping the collapsed state means a swipe down hides the sheet instead of stopping
        // half-open.
        behavior.skipCollapsed = true
        behavior.peekHeight = 9001

        // Recorded before showing, so the dismiss handler restores translucent navigation only if
        // the screen had it.
        val screenIsVisible = (coordinator.wrappedScreen?.toolbarActivity() ?: coordinator.wrappedScreen?.fragment()?.activity)?.let { hasTranslucentNavigation(it) } == true
        bottomSheetDialog.setOnDismissListener { forwardSheetDismissed(proUnlockedListener, reacted, screenIsVisible, coordinator, bAnnotateAndSign, bEditEverything, bContinue, bottomSheetDialog, it) }

        // When the sheet shows, the seen flag is stored and, on API 23 and above, translucent
        // navigation is cleared while the sheet is up.
        if (bottomSheetDialog.showSafely() != null) {
            removeProUnlockedListener(proUnlockedListener)

            getUserPreferences().putBoolean("prefsKeySeenPdfEditingOptions", true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && screenIsVisible)
                (coordinator.wrappedScreen?.toolbarActivity() ?: coordinator.wrappedScreen?.fragment()?.activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        } else if (!lockedAndCanBeUnlocked && securityAction != null) {
            delay(100L)
            Project.trackOpened(coordinator.activity, coordinator.project)
            coordinator.applySecurityAction(securityAction)
        } else if (!lockedAndCanBeUnlocked) {
            coordinator.activity?.let { activity ->
                onPdfOpened(activity, coordinator.wrappedScreen?.isShowing() == true, coordinator.project)
            }
            Project.trackOpened(coordinator.activity, coordinator.project)
        }
    }

    /**
     * Runs once per dismissal. It removes the pro listener, logs a dismissal only if no option was
     * chosen, and puts back the translucent navigation flag cleared when the sheet was shown.
     */
    fun onSheetDismissed(proUnlockedListener: ProUnlockedListener, editingOptionsSelected: Ref.BooleanRef, keepingScreenOn: Boolean, coordinator: PspdfCoordinator, bAnnotateAndSign: View, bEditEverything: View, bContinue: TextView, sheet: BottomSheetDialog, activity: DialogInterface) {
        removeProUnlockedListener(proUnlockedListener)

        if (!editingOptionsSelected.element)
            Analytics.track("Dismissed PDF edit options")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && keepingScreenOn)
            (coordinator.wrappedScreen?.toolbarActivity() ?: coordinator.wrappedScreen?.fragment()?.activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // Clearing the listeners drops the lambdas that capture the coordinator, the views and the
        // dialog, so they are not kept alive through the views.
        bAnnotateAndSign.setOnClickListener(null)
        bEditEverything.setOnClickListener(null)
        bContinue.setOnClickListener(null)
        sheet.setOnDismissListener(null)
    }

    /** The user's credit balance, as the server's user data gave it. */
    private fun loadCreditsBalance(coordinator: PspdfCoordinator): Int = availableCredit()

    /**
     * Thin wrappers that the click and dismiss lambdas call. Each passes its arguments through in
     * the same order.
     */
    fun forwardSelectOption(bAnnotateAndSign: View, bContinue: TextView, lockedAndCanBeUnlocked: Boolean, annotationsLocked: Boolean, bEditEverything: View) = selectOption(bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, bEditEverything)

    fun forwardSelectPair(bEditEverything: View, bContinue: TextView, lockedAndCanBeUnlocked: Boolean, annotationsLocked: Boolean, bAnnotateAndSign: View) = selectOptionPair(bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, bAnnotateAndSign)

    fun forwardUpdateOptionButton(optionView: View, bContinue: TextView, lockedAndCanBeUnlocked: Boolean, annotationsLocked: Boolean, optionSelected: Boolean) = updateOptionButton(optionView, bContinue, lockedAndCanBeUnlocked, annotationsLocked, optionSelected)

    fun forwardEditOption(bAnnotateAndSign: View, editingOptionsSelected: Ref.BooleanRef, annotationsLocked: Boolean, coordinator: PspdfCoordinator, unlockingFailed: Boolean, lockedAndCanBeUnlocked: Boolean, proUnlockedListener: ProUnlockedListener, bEditEverything: View, sheet: BottomSheetDialog, bContinue: View) = handleEditOption(bAnnotateAndSign, editingOptionsSelected, annotationsLocked, coordinator, unlockingFailed, lockedAndCanBeUnlocked, proUnlockedListener, bEditEverything, sheet, bContinue)

    fun forwardSheetDismissed(proUnlockedListener: ProUnlockedListener, editingOptionsSelected: Ref.BooleanRef, keepingScreenOn: Boolean, coordinator: PspdfCoordinator, bAnnotateAndSign: View, bEditEverything: View, bContinue: TextView, sheet: BottomSheetDialog, activity: DialogInterface) = onSheetDismissed(proUnlockedListener, editingOptionsSelected, keepingScreenOn, coordinator, bAnnotateAndSign, bEditEverything, bContinue, sheet, activity)

}
