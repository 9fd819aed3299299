/*
 * Reacts to a dasharray spinner choice by asking the selected DrawableSticker to modify its SVG,
 * then reloads the cell. StickerViewEditorActivityDasharrayChange does the rewrite, and
 * StickerViewEditorActivityDasharraySvgUpdated passes the result to the activity.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.AdapterView
import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker

class StickerViewEditorActivityDasharraySpinner(
    val list: List<String>,
    val selectedSticker: Sticker,
    val activity: StickerViewEditorActivity,
    val reloadCell: () -> Unit,
    val element: EditorElement
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 does nothing. Position 1 means no dash and is sent as "none". Any later
        // position sends its own list entry, so position 3 sends list[3].
        if (position > 0) {
            val value = if (position == 1) null else list[position]

            val dasharray = value ?: "none"
            (selectedSticker as DrawableSticker).modifySvg(
                activity.stickerView(),
                onModified = StickerViewEditorActivityDasharraySvgUpdated(activity, selectedSticker),
                modify = StickerViewEditorActivityDasharrayChange(activity, selectedSticker, element, dasharray)
            )

            reloadCell()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
