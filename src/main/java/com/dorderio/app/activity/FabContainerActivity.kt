/*
 * Hosts a container screen with a floating add button. onCreate finds the button, attaches its
 * "add file" hint, wires clicks and shows it. A click only sends a cmdFabPressed event and leaves
 * the response to the event's receivers.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.placeToaster
import com.dorderio.pdf.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabContainerActivity : ContainerActivity() {

    override val layoutId: Int
        get() = R.layout.activity_fab_container

    @Suppress("NOTHING_TO_INLINE")
    private inline fun initFab() {
        val bAddMain: FloatingActionButton = findViewById(R.id.bAddMain)

        bAddMain.placeToaster(R.string.add_file)
        bAddMain.setOnClickListener { onFabClicked(it) }
        bAddMain.show()
    }

    private fun onFabClicked(view: View) {
        // The event carries this activity instance's hash code, so a press can be told apart from
        // presses in other instances.
        Event("cmdFabPressed", hashCode()).send()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate because findViewById needs the layout from layoutId to be in
        // place.
        initFab()
    }
}
