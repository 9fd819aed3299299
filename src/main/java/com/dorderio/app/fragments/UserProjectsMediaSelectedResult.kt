/*
 * Reports the outcome of processing a selected media file back to UserProjects. The fragment is
 * held weakly, so nothing happens once it is gone. Any active heavy processing is cancelled and
 * the loading indicator is hidden. Then the project is opened, or a message is shown that depends
 * on the kind of error.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class UserProjectsMediaSelectedResult(private val fragmentRef: WeakReference<UserProjects>, private val heavyProcessing: Ref.BooleanRef) : (VideoProject?, Throwable?) -> Unit {
    override fun invoke(project: VideoProject?, e: Throwable?) {
        onMediaSelectedResult(project, e)
    }

    private fun onMediaSelectedResult(project: VideoProject?, e: Throwable?) {
        fragmentRef.get()?.apply {
            if (heavyProcessing.element) {
                // The dismiss listener is removed first so that this dismissal does not trigger
                // the listener set for user cancellation.
                dialog?.setOnDismissListener(null)
                cancelProcessing()
            }

            loadingVisibility = View.GONE

            if (project != null) {
                openVideoProject(project, true)
                openProject(project)
            } else if (e is IOException) {
                toast(R.string.the_selected_file_seems_to_be_missing)
            } else if (e != null) {
                activity?.showNetworkError()
            } else {
                toast(R.string.request_cancelled)
            }
        }
    }
}
