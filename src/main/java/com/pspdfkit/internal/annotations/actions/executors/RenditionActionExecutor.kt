/*
 * Hands a rendition action to the media player of the page holding its target screen annotation,
 * which is looked up asynchronously and handled on the Android main thread; a failed lookup is
 * only logged.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RenditionAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class RenditionActionExecutor(private val documentView: DocumentView) : ActionExecutor<RenditionAction> {
    override fun executeAction(action: RenditionAction, actionSender: ActionSender?): Boolean {
        // Get the document instance.
        val document = documentView.document ?: return false

        // Try to get the target screen annotation.
        action.getScreenAnnotationAsync(document).observeOn(AndroidSchedulers.mainThread()).subscribe({ screenAnnotation ->
            documentView.getChildWithPageIndex(screenAnnotation.pageIndex)?.mediaPlayer?.executeRenditionAction(action)
        }) { _ ->
            PdfLog.e("PSPDF.RenditionActExec", "Trying to execute RenditionAction not pointing to any Screen annotation.")
        }

        // Returns true before the lookup finishes, so a later failure never changes the result;
        // only a missing document gives false.
        return true
    }
}
