package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/**
 * Hosts the workspace's setup (UpdateWorkspace: its name and domain), which the business upgrade
 * opens for its result once the plan is bought.
 */
class UpdateWorkspaceActivity : ContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null)
            showFragment(Screen.UPDATE_WORKSPACE.create(), transition = null, addToBackStack = false)
    }
}
