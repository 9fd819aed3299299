/*
 * Exercises brand kit colours, images and logos through ApiImpl against the test backend, with no
 * UI. Setup signs up a fresh account over raw HTTP, then logs in through UserRepository and saves
 * the session so that ApiImpl calls are authorised. Each test creates assets with execute() on
 * BrandKitAssetType paths and reads them back with fetchAssetsWithoutPagination.
 */
package com.dorderio.app.fragments

import com.dorderio.app.AppEnvironment
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.ErrorInfo
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.UserRepository
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.ui.ErrorHandler
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.appContext
import di.AppDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The brand kit's assets, kept on the backend stand-in under the paths BrandKitAssetType gives. */
@RunWith(RobolectricTestRunner::class)
class BrandKitScreensTest {
    /**
     * The same client is used for the raw sign-up request and by ApiImpl.
     */
    private val http = OkHttpClient()
    /**
     * IO plus Unconfined: work runs on IO, and the Unconfined second dispatcher resumes in
     * whichever thread finishes the call, so runBlocking tests need no main looper.
     */
    private val dispatchers = AppDispatchers(Dispatchers.IO, Dispatchers.Unconfined)
    /**
     * Lazy, so appContext is read only when a test first uses the api, after Robolectric has set
     * up the application. The ErrorHandler ignores every ErrorInfo, so tests judge results by
     * status and result.
     */
    private val api by lazy {
        ApiImpl(appContext, dispatchers, http, object : ErrorHandler {
            override suspend fun handle(p0: ErrorInfo): Unit? = Unit
        })
    }

    @Before
    fun setUp() = runBlocking {
        startBackendStandIn()
        // nanoTime keeps the email unique, because accounts persist on the backend across tests in
        // a run.
        val email = "kit${System.nanoTime()}@example.com"
        val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(newJsonObject().put("email", email).put("password", "secret").toRequestBody()).build()
        // The sign-up response is closed without checking its status; a failed sign-up shows up
        // when data!! throws on the login below.
        http.newCall(signUp).execute().close()
        // Only the email and password are given to login; saving the returned session is what
        // authorises later api calls.
        saveUserSession(UserRepository(appContext, api, dispatchers).login(null, null, null, null, "", email, "secret").data!!)
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /** A colour added to the user's brand kit is listed back, and read as a brand kit colour. */
    @Test
    fun addedColourIsListedInTheBrandKit() = runBlocking {
        val added = api.execute<JSONObject>(
            BrandKitAssetType.COLOR.apiPath(false),
            BrandKitAsset().apply { color = "#FF8800" }.toJson().toRequestBody()
        )
        // 201 means the colour was created.
        assertEquals(201, added.status)

        val listed = api.fetchAssetsWithoutPagination(BrandKitContext.MANAGE_USER_ASSETS, BrandKitAssetType.COLOR)
        // Wraps each element of the returned array in a BrandKitAsset; the equality below requires
        // exactly one colour, so no other colours may exist on the new account.
        val colors = listed.result!!.let { array -> (0 until array.length()).map { BrandKitAsset(array.getJSONObject(it)) } }
        assertEquals(listOf("#FF8800"), colors.map { it.color })
    }

    /** A removed image leaves the images list; the logos, kept apart, stay. */
    @Test
    fun removedImageLeavesTheListAndLogosStay() = runBlocking {
        val image = api.execute<JSONObject>(BrandKitAssetType.IMAGE.apiPath(false), BrandKitImage().toJson().toRequestBody())
        api.execute<JSONObject>(BrandKitAssetType.LOGO.apiPath(false), BrandKitLogo().apply { name = "Mark" }.toJson().toRequestBody())

        // The delete path is the collection path plus "/" and the id returned by the create call.
        val removed = api.execute<JSONObject>(
            BrandKitAssetType.IMAGE.apiPath(false) + "/" + image.result!!.getLong("id"),
            method = com.dorderio.app.network.MethodType.DELETE
        )
        // 204 is the no-content reply to a successful delete.
        assertEquals(204, removed.status)

        val images: JSONArray? = api.fetchAssetsWithoutPagination(BrandKitContext.MANAGE_USER_ASSETS, BrandKitAssetType.IMAGE).result
        val logos: JSONArray? = api.fetchAssetsWithoutPagination(BrandKitContext.MANAGE_USER_ASSETS, BrandKitAssetType.LOGO).result
        // A null result counts as an empty list.
        assertEquals(0, images?.length() ?: 0)
        // The logo is read back by its name, so it survived the image delete.
        assertEquals("Mark", BrandKitLogo(logos!!.getJSONObject(0)).name)
    }
}
