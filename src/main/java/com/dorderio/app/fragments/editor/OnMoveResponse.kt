/*
 * Applies the server's answer to a page move in PageOrder. On a success status it shifts the
 * selection, refreshes the affected rows and reloads previews, then posts a moved event. Otherwise
 * it moves the page back locally and reloads the project if that fails. Both paths hide the
 * container when hosted in a ContainerActivity.
 */
package com.dorderio.app.fragments.editor

import android.util.Log
import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R
import org.json.JSONObject
import java.util.concurrent.CancellationException

suspend fun PageOrder.onMoveResponse(position: Int, targetPosition: Int, response: ApiResponse<out JSONObject>) {
    if (response.data?.optString("status") == "success") {
        val min = minOf(position, targetPosition)
        val max = maxOf(position, targetPosition)

        // Some pages may have changed numbers
        if (position == currentPageIndex)
            selectPage(targetPosition)
        else if (selectedPage in min..max)
            // Example: moving position 5 to 2 with page 3 selected gives min 2 and max 5, so the
            // selection becomes 4 because the pages in between shifted one place down.
            selectPage(selectedPage + if (position > targetPosition)  1 else -1)

        // The count is inclusive, so min 2 and max 5 refresh four rows.
        notifyItemRangeChanged(min, max - min + 1)
        reloadPreviews(true) {
            Event("cmdEditorPageMoved", null, position, null, targetPosition).post()
            if (activity is ContainerActivity)
                setContainerVisibility(View.GONE)
        }
    } else {
        var error: Throwable? = null
        try {
            showProgress()

            // Takes the entry at targetPosition back to position in both project.pages and
            // pageItems, keeping the two lists in step.
            project.pages.add(position, project.pages.removeAt(targetPosition))
            pageItems.add(position, pageItems.removeAt(targetPosition))
            notifyItemMoved(targetPosition, position)
        } catch (e: Throwable) {
            error = e
            // Cancellation is rethrown so the coroutine stops instead of being reported as an
            // error.
            if (e is CancellationException) throw e
            ErrorReporter.reportNonFatal(Log.ERROR, e)
        }

        // A failed undo can leave the lists out of step with the server, so the whole project is
        // reloaded.
        if (error != null) {
            context.showToast(R.string.terrible_failure)
            reloadProject()
        }

        if (activity is ContainerActivity)
            setContainerVisibility(View.GONE)
    }
}
