package com.pspdfkit.internal.utilities.input

import android.view.MotionEvent
import com.pspdfkit.preferences.PSPDFKitPreferences

object MotionEventUtil {

    /**
     * Checks whether the pointer of the current action comes from a stylus.
     *
     * @return true if the tool type of the action pointer is a stylus.
     */
    @JvmStatic
    fun MotionEvent.isStylusInput(): Boolean {
        // For move events actionIndex is 0, so only the first pointer's tool type decides.
        return getToolType(actionIndex) == MotionEvent.TOOL_TYPE_STYLUS
    }

    /**
     * Validates a motion event
     *
     * @return true if the event should be handled: always when no stylus is connected, otherwise
     * if stylus mode is off or the event comes from a stylus.
     */
    @JvmStatic
    fun MotionEvent.validateMotionEvent(
        detectionEnabled: Boolean, preferences : PSPDFKitPreferences
    ): Boolean {
        if (!StylusManager.isStylusConnected()) {
            // No stylus connected, every input is accepted.
            return true
        }
        val stylusInput = isStylusInput()
        // The preference is only ever switched on here, never off, so after one stylus touch with
        // detection enabled, finger events start failing the check below.
        if (stylusInput && detectionEnabled && !preferences.useStylusForAnnotating()) {
            // Stylus input with detection enabled turns on stylus mode.
            preferences.setUseStylusForAnnotating(true)
        }
        return !preferences.useStylusForAnnotating() || stylusInput
    }
}
