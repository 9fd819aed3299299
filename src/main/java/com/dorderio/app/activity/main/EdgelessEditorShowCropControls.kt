/*
 * Puts the activity into crop mode for one element and shows Decline and Accept actions for it. It
 * sets isCropping, rebuilds the actions and picks the element. It then registers one-time event
 * bus listeners for the editor's crop end and cancel messages, using the background or image
 * message names according to the element type. Either message calls hideCropControls with that
 * element's id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.ElementAction

class EdgelessEditorShowCropControls(
    private val activity: EdgelessEditorActivity,
    private val hideCropControls: EdgelessEditorHideCropControls
) : (String) -> Unit {
    /**
     * Enters crop mode for the element with the given id, or for the last element when none
     * matches, and shows decline and accept actions until the editor ends or cancels the crop.
     */
    override fun invoke(elementId: String) {
        activity.isCropping = true
        activity.actions = activity.buildActions()
        // An unknown id falls back to the last element; with no elements at all, only the flag and
        // the actions change.
        val element = activity.elements.firstOrNull { it.id == elementId } ?: activity.elements.lastOrNull()

        if (element != null) {
            // Registering both end and cancel lets either outcome leave crop mode; without an
            // eventBus, neither listener is added.
            activity.eventBus?.addOneTimeEventListener(
                if (element.type == ElementType.background)
                    "editor.background.crop.end"
                else
                    "editor.image.crop.end"
            ) { _, _, _ ->
                hideCropControls(element.id)
            }
            activity.eventBus?.addOneTimeEventListener(
                if (element.type == ElementType.background)
                    "editor.background.crop.cancel"
                else
                    "editor.image.crop.cancel"
            ) { _, _, _ ->
                hideCropControls(element.id)
            }
            activity.showActions(
                listOf(
                    ElementAction(
                        ElementActionType.Decline,
                        element
                    ),
                    ElementAction(
                        ElementActionType.Accept,
                        element
                    )
                )
            )
        }
    }

}
