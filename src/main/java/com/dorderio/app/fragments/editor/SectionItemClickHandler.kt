/*
 * Takes a clicked item position and makes the picker select the color item stored at that index.
 */
package com.dorderio.app.fragments.editor

//region Section

class SectionItemClickHandler(
    private val picker: PullOutColorPicker
) : (Int) -> Unit {


    override fun invoke(itemPosition: Int) {
        picker.selectColor(picker.items[itemPosition])


    }
}
