/*
 * Forwards a rich media execute action to the media player of the page holding its target rich
 * media annotation, resolved asynchronously and handled on the Android main thread. If that page
 * has no child view or media player, the safe calls skip the action.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RichMediaExecuteAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class RichMediaExecuteActionExecutor(private val documentView: DocumentView) : ActionExecutor<RichMediaExecuteAction> {
    override fun executeAction(action: RichMediaExecuteAction, actionSender: ActionSender?): Boolean {
        // Get the document instance.
        val document = documentView.document ?: return false

        // Try to get the target rich media annotation.
        action.getRichMediaAnnotationAsync(document).observeOn(AndroidSchedulers.mainThread()).subscribe({ annotation ->
            documentView.getChildWithPageIndex(annotation.pageIndex)?.mediaPlayer?.executeRichMediaExecuteAction(action)
        }) { _ ->
            PdfLog.e("PSPDF.RichMedExecActExe", "Trying to execute RichMediaExecuteAction not pointing to any RichMedia annotation.")
        }

        // True does not wait for the lookup, so a failed lookup is only logged; only a missing
        // document gives false.
        return true
    }
}
