/*
 * Checks that a user found by searching in TeamPickerActivity is added as a co-designer. A first
 * account is signed in and its id kept. A second account is then signed up and given a company and
 * a design, so the search runs from the second account. The picker gets the design JSON and the
 * team-up type creators. The test types the first account's seed string, taps the single result
 * and waits until that id is recorded as added and its row shows TEAM_MEMBER_ADDED.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.currentUserId
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TeamPickerTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aSearchedUserIsAddedAsCoDesigner() {
        // Picasso's content provider is created before the picker loads user photos.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val cy = "cy${System.nanoTime()}"
        runBlocking { startBackendSignedIn(cy) }
        // Read before the second sign-up, which replaces the current user.
        val cyId = currentUserId!!
        val design = runBlocking {
            signUpAndSignIn("dee${System.nanoTime()}@example.com")
            createActiveCompany()
            createDesign("Flyer")
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), TeamPickerActivity::class.java)
            .putExtra("argProject", design.toString()).putExtra("argTeamUpType", "creators")
        val picker = Robolectric.buildActivity(TeamPickerActivity::class.java, intent).setup().get()
        // The adapter is read only after loading has hidden the progress bar and the adapter
        // exists.
        awaitUi { picker.progressBar.visibility == View.GONE && picker.adapter != null }

        picker.findViewById<EditText>(R.id.etSearch).setText(cy)
        // The search must narrow the list to exactly the first account's id.
        awaitUi { picker.adapter.items.map { it.identifier } == listOf(cyId) }
        // Clicks position 0 with no view and id 0. That row is the only result.
        picker.findViewById<ListView>(R.id.lvUsers).performItemClick(null, 0, 0)
        awaitUi { cyId in picker.addedUserIds && picker.adapter.items[0].photoState == TEAM_MEMBER_ADDED }
    }
}
