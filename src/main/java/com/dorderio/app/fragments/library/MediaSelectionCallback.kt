/*
 * Receives the outcome of a video selection as a project or an error and applies it to a weakly
 * held fragment, doing nothing once that fragment is gone; the shared boolean ref decides whether
 * a progress dialog must also be closed.
 */
package com.dorderio.app.fragments.library

import android.view.View
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.hasPermission
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * Handles the result of a selected video: hides the progress UI, then offers to edit the video or add it,
 * or reports why the selection failed.
 */
class MediaSelectionCallback(
  private val fragmentRef: WeakReference<BrandKitVideos>,
  private val heavyProcessing: Ref.BooleanRef,
  private val folderId: Long
) : (VideoProject?, Throwable?) -> Unit {
  override fun invoke(project: VideoProject?, ex: Throwable?) {
    fragmentRef.get()?.run {
      // The dismiss listener is cleared before hiding, so closing the dialog here does not run its
      // dismissal handling.
      if (heavyProcessing.element) {
        progressDialog?.setOnDismissListener(null)
        hideProgressDialog()
      }

      setProgressVisibility(View.GONE)

      // A project wins even if an error is also passed, and IOException is checked before the
      // generic error case; both null means the request was cancelled.
      when {
        project != null -> {
          alertCompat(R.string.edit_your_videos_for_free_using_our_video_editor) {
            positiveButton(R.string.edit) { onEditVideoClick(this@run, project, folderId) }
            negativeButton(R.string.add_video) {
              if (hasPermission(this@run, 9007, "android.permission.WRITE_EXTERNAL_STORAGE"))
                this@run.activity?.let {
                  project.openEditor(it, true, brandKitContext, screen.name)
                }
              else
                addVideo(this@run, project)
            }
          }.showCompat()
        }
        ex is IOException -> {
          toast(R.string.the_selected_file_seems_to_be_missing)
        }
        ex != null -> {
          activity?.showError()
        }
        else -> {
          toast(R.string.request_cancelled)
        }
      }
    }
  }
}
