package com.dorderio.app.activity.main

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

/**
 * Closing the video prompt goes on to the editor's own video pick, unless the user chose to edit
 * the video elsewhere ([callSuperOnDismiss] cleared).
 */
class VideoPickDismissListener(
    private val callSuperOnDismiss: Ref.BooleanRef,
    private val activity: EditorActivity,
    private val replacingId: String,
    private val youTube: Boolean?,
    private val silentUpdate: Boolean
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (callSuperOnDismiss.element)
            activity.pickVideoFromPicker(replacingId, youTube, silentUpdate)
    }
}
