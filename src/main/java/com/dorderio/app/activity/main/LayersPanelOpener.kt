/*
 * Opens the layers panel in the editor by closing open sheets and showing the layers overlay. It
 * then swaps the given screen into the layers container with an opening transition. Finally it
 * resets panel state and refreshes the action bar.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.ElementActionType
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.pdf.R

class LayersPanelOpener(private val layers: ScreenFragment) : (EditorActivity) -> Unit {

    override fun invoke(activity: EditorActivity) {
        activity.closeOpenSheets()

        activity.layersOverlay().visibility = View.VISIBLE

        activity.replaceScreen(
            layers,
            R.id.layersContainer,
            Transition.OPEN
        )

        activity.prepareLayers()
        activity.resetPanels()

        // Only element actions of type Layers pass the filter set here.
        activity.setActionFilter { it.type == ElementActionType.Layers }

        activity.setLayersPanelVisible(true)
        activity.refreshActionBar()
    }
}
