/*
 * Hosts the team screen in a container activity, with a skip control in company flow and a toolbar
 * layout otherwise. On a fresh start it shows the team fragment, passing along any project from
 * the intent, then adds "manage_users" to the seen pages and sends the full set to the remote user
 * data. Later project-update events for the same project refresh the intent's stored project.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.activity.SkippableContainerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.extractProject
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.updateUserData
import com.dorderio.core.activity.ContainerActivity.Companion.openScreen
import com.dorderio.core.base.configureAppBar
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.preferences
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import org.json.JSONArray

class TeamActivity : SkippableContainerActivity() {
    override val layoutId: Int get() = if (isCompanyFlow) R.layout.activity_container_with_skip else R.layout.activity_container_toolbar

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        appBar?.configureAppBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped when restoring saved state, so the screen is opened and the seen-page update is
        // sent only once per fresh start.
        if (savedInstanceState == null) {
            when {
                intent.hasExtra("argProject") -> showFragment(Screen.TEAM.create().withArgs("argProject" to intent.getStringExtra("argProject")))
                else -> openScreen(this, Screen.TEAM)
            }

            val manageUsersSeen = preferences().getStringSet("seen_pages").toMutableSet()

            // Record the first visit to this page in the user's remote data
            if (manageUsersSeen.add("manage_users")) {
                updateUserData(
                    json = newJsonObject().put("seen_pages", JSONArray().apply {
                        for (it in manageUsersSeen)
                            put(it)
                    })
                )
            }
        }

        setTitle(R.string.team_up)
    }

    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdUpdateProject" && event.project == extractProject(intent))
            // A null project in the event makes the elvis return leave the extra unchanged.
            intent?.putExtra("argProject", event.project?.toJsonString() ?: return)
    }
}
