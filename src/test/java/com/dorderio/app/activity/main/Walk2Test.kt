package com.dorderio.app.activity.main

import android.os.Looper
import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A design renamed in its options and duplicated in the same step: the copy has the new title. */
@RunWith(RobolectricTestRunner::class)
class Walk2Test {
    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("walk2")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    private fun designs() = runBlocking {
        Dorderio.repository.execute<JSONArray>("brand/companies/${getActiveCompanyIdBase()}/designs").data!!
    }

    @Test
    fun aDesignRenamedInItsOptionsIsDuplicatedUnderItsNewTitle() {
        runBlocking {
            Dorderio.repository.execute<JSONObject>(
                "brand/companies/${getActiveCompanyIdBase()}/designs",
                newJsonObject().put("title", "Poster").put("pages", JSONArray().put(JSONObject().put("id", 7).put("content", "<svg/>"))).toRequestBody()
            )
        }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val screen = Screen.USER_PROJECTS.create() as UserProjects
        activity.showFragment(screen)
        awaitUi { screen.view != null && screen.recyclerView.childCount == 1 }

        screen.recyclerView.getChildAt(0).findViewById<View>(R.id.ivProjectMore).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val options = activity.supportFragmentManager.fragments.filterIsInstance<ProjectOptions>().last()
        options.titleText!!.setText("Renamed")
        options.onItemClick(View(activity), options.getAdapterItems()!!.indexOf(Action.DUPLICATE))

        awaitUi { designs().length() == 2 }
        assertEquals(listOf("Renamed", "Renamed"), (0 until 2).map { designs().getJSONObject(it).getString("title") })
    }
}
