/*
 * Runs a hue picker update as a no-argument function; it is skipped when the picker has none.
 */
package com.dorderio.app.fragments

class HuePickerUpdater(val picker: CustomColorPicker) : () -> Unit {
    override fun invoke() = updateHuePicker()

    fun updateHuePicker() {
        picker.huePicker?.f()
    }
}
