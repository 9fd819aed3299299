package com.dorderio.app.activity.main

import android.content.Intent
import android.view.View
import com.android.billingclient.api.Purchase
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.model.Project
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.DateSerialization
import com.dorderio.pdf.R
import com.dorderio.stubs.PlayBillingStandIn
import com.squareup.picasso.PicassoProvider
import java.util.Date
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
import org.robolectric.RuntimeEnvironment

/** ProjectScheduleComparisonActivity: a design's scheduled post takes its page's image as it is now. */
@RunWith(RobolectricTestRunner::class)
class ScheduleComparisonTest {
    @Before
    fun setUp() = runBlocking {
        // Picasso's content provider is created before any screen that loads images opens.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("compare")
    }

    @After
    fun tearDown() {
        // Clears the fake purchases so the plan bought here does not carry into the next test.
        PlayBillingStandIn.setTestPurchases(emptyList())
        signOutAndStopBackend()
    }

    /**
     * Reads the account's scheduled posts from the backend. The !! fails the test if the response
     * carries no data.
     */
    private fun posts() = runBlocking { Dorderio.repository.execute<JSONArray>("schedulepost/getposts").data!! }

    @Test
    fun aChosenPostTakesItsPageImageAgain() {
        val project = runBlocking {
            val token = "token-${System.nanoTime()}"
            // The fake store reports one purchase. A fresh order id and token on each run keep
            // purchases from clashing.
            PlayBillingStandIn.setTestPurchases(listOf(Purchase(JSONObject().put("orderId", "GPA.${System.nanoTime()}")
                .put("productId", "com.dorderio.pro.monthly.3").put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).toString(), "")))
            Dorderio.repository.execute<JSONObject>("payment/gateway/google-wallet/process",
                newJsonObject().put("subscription_id", "com.dorderio.pro.monthly.3").put("purchase_token", token).toRequestBody())
            createActiveCompany()
            // The design has one page, id 3, whose content is a bare SVG.
            val design = createDesign("Sale", JSONArray().put(JSONObject().put("id", 3).put("content", "<svg/>")))
            // The post's image is the page's 877 URL with page.png swapped for old.png, so it
            // differs from the page's current URL. Its schedule time is 86,400,000 ms, one day,
            // from now.
            Project.fromJson(design.toString())!!.also { project ->
                // A post made before the page changed: it shows the page's old image.
                Dorderio.repository.execute<JSONArray>("schedulepost/addpost", JSONObject().put("design_id", project.designId())
                    .put("project_id", project.id).put("post_image", project.pages[0].getUrlForSize("/877/").replace("page.png", "old.png"))
                    .put("posts", JSONArray().put(JSONObject().put("social_network_type", "instagram").put("social_network_id", "me")
                        .put("schedule_time", DateSerialization.dateFormat.format(Date(System.currentTimeMillis() + 86_400_000)))))
                    .put("additional_data", JSONObject().put("caption", "Summer sale")).toRequestBody())
            }
        }
        val compare = Robolectric.buildActivity(ProjectScheduleComparisonActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProjectScheduleComparisonActivity::class.java)
                .putExtra("argProject", project.toJson()).putExtra("item", posts().toString())).setup().get()
        // The list loads asynchronously. One row is expected, for the single post the backend
        // returns.
        awaitUi { compare.recyclerView.childCount == 1 }

        // Clicking the row chooses the post, and regenerate then updates it on the backend and
        // closes the screen.
        compare.recyclerView.getChildAt(0).performClick()
        compare.findViewById<View>(R.id.bRegenerate).performClick()
        awaitUi { compare.isFinishing }
        // Passes only if the stored image now equals the page's current 877 URL, without the
        // old.png substitution.
        assertEquals(project.pages[0].getUrlForSize("/877/"), posts().getJSONObject(0).getString("post_image"))
    }
}
