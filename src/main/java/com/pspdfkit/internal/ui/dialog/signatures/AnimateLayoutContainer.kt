package com.pspdfkit.internal.ui.dialog.signatures

import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Sets the given [ElectronicSignatureLayout] as the contents of the container, moving it out of its previous parent.
 */
internal class AnimateLayoutContainer(
    private val dialogLayout: ElectronicSignatureDialogLayout,
    private val layout: ElectronicSignatureLayout,
) : Function1<LinearLayout, Unit> {

    /**
     * We're always removing the old contents of the linear layout and adding the new one.
     */
    override fun invoke(container: LinearLayout) {
        // Animates the changes of the container's views.
        dialogLayout.animateSignatureContainerViews(container)

        // We're removing old views and adding new ones to the container.
        container.removeAllViews()

        // Remove from old parent if needed.
        val oldParent = layout.parent as? ViewGroup
        // A view can have only one parent, and addView throws IllegalStateException if the layout
        // is still attached elsewhere.
        if (oldParent != null) {
            oldParent.removeView(layout)
        }

        container.addView(layout)
    }
}
