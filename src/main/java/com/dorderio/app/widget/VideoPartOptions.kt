/*
 * Shows a dialog that lists video part types, and when one is picked it sends the choice as a
 * "cmdExecuteAction" event and closes. onCreate copies the "argEditing" argument into the editing
 * flag on VideoPart.Type, and getItems, the view holder and onItemClick all read that flag.
 * onCreate therefore has to run before the list is built.
 */
package com.dorderio.app.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.hasVideoEditor
import com.dorderio.app.utilities.isVideoEditor
import com.dorderio.core.base.resourceString
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.instanceId
import com.dorderio.core.util.launchTask
import com.dorderio.core.util.toReadable
import com.dorderio.pdf.R

class VideoPartOptions : OptionsDialogFragment<VideoPart.Type>() {

    /**
     * dropLastWhile stops at the first match from the end, so the cutoff type itself stays in the
     * list.
     */
    override fun getItems(): List<VideoPart.Type> {
        // Everything after the last FADE (editing) or BLANK type is left out
        val partTypeItems = VideoPart.Type.values()
            .dropLastWhile { it != if (VideoPart.Type.isEditing()) VideoPart.Type.FADE else VideoPart.Type.BLANK }

        // ADD is offered only when hasVideoEditor() is false.
        return if (hasVideoEditor()) partTypeItems else partTypeItems + VideoPart.Type.ADD
    }

    override val name = "Video Part Options"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If there are no arguments or the key is absent, the dialog runs in non-editing mode.
        val editable = arguments?.getBoolean("argEditing") ?: false
        VideoPart.Type.setEditing(editable)
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        @SuppressLint("SetTextI18n")
        override fun bind(position: Int, item: VideoPart.Type) {
            super.bind(position, item)

            // The beta suffix is only added outside editing mode, and only when isVideoEditor is
            // false.
            if (!VideoPart.Type.isEditing() && !isVideoEditor) {
                if (hasVideoEditor()) {
                    tvTitle.text = "${resourceString(item.getTitleRes())} ${resourceString(R.string.beta)}"
                } else lifecycleScope.launchTask {
                    if (App.DORDERIO.isAvailable(this@VideoPartOptions) || App.DORDERIO_PRO.isAvailable(this@VideoPartOptions))
                        tvTitle.text = "${resourceString(item.getTitleRes())} ${resourceString(R.string.beta)}"
                }
            }
        }
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerDialogFragment<VideoPart.Type>.ViewHolder {
        return ViewHolder(v)
    }

    override fun onItemClick(v: View, position: Int) {
        val item = items[position]

        // The label starts with "Add" in editing mode and "Change" otherwise.
        Analytics.track("${if (VideoPart.Type.isEditing()) "Add" else "Change"} ${item.toReadable()} part")

        // The event carries this dialog's instanceId as an Int, plus the chosen type as its
        // payload.
        Event("cmdExecuteAction", null, instanceId().toInt(), null, item).send()
        dismiss()
    }
}
