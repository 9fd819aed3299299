/*
 * Builds ApiImpl by hand over a plain OkHttpClient and runs UserRepository, ConfigRepositoryImpl
 * and FormatsRepository against the test backend. setUp signs up a user with a raw POST so the
 * login tests have an account. tearDown signs out and stops the backend. Each test checks status
 * codes and what ends up in Cache, the config file or the formats repository.
 */
package com.dorderio.app.network

import android.app.Application
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.ErrorInfo
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.ui.ErrorHandler
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.base.appContext
import di.AppDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repositories the Application injects, on ApiImpl against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CriticalTest {
    private val http = OkHttpClient()
    /**
     * Dispatchers.Unconfined in the second slot runs its work on the calling thread without
     * dispatching it elsewhere.
     */
    private val dispatchers = AppDispatchers(Dispatchers.IO, Dispatchers.Unconfined)
    /**
     * Built on first use inside a test, not when the test class is constructed.
     */
    private val api by lazy {
        ApiImpl(appContext, dispatchers, http, object : ErrorHandler {
            // The handler accepts every error and does nothing more, leaving the status and body
            // on the returned result.
            override suspend fun handle(p0: ErrorInfo): Unit? = Unit
        })
    }

    @Before
    fun setUp() {
        startBackendStandIn()
        val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(newJsonObject().put("email", "bo@example.com").put("password", "secret").toRequestBody()).build()
        // close releases the response; the only thing that matters here is that the account gets
        // created.
        http.newCall(signUp).execute().close()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    @Test
    fun logInThenFetchUserDetailsStoresTheUser() = runBlocking {
        val users = UserRepository(appContext, api, dispatchers)
        // The four nulls and the empty string fill login's other parameters. The email and
        // password are the ones signed up in setUp.
        val login = users.login(null, null, null, null, "", "bo@example.com", "secret")
        assertEquals(200, login.status)
        // Saving the session makes isSignedIn true and sets currentUserHash, the key the fetched
        // user is then found under in Cache.users.
        saveUserSession(login.data!!)
        assertTrue(isSignedIn)

        val details = users.fetchUserDetails()
        assertTrue(details is UserDetailsResponse.Success)
        assertEquals("bo@example.com", Cache.users[currentUserHash]?.getString("email"))
        assertNotNull((details as UserDetailsResponse.Success).userDetails)
    }

    @Test
    fun wrongPasswordKeepsTheErrorBody() = runBlocking {
        val login = UserRepository(appContext, api, dispatchers).login(null, null, null, null, "", "bo@example.com", "wrong")
        assertEquals(401, login.status)
        // On a 401, data still holds the error body, and parseErrorMessage reads its message.
        assertEquals("Wrong credentials", (login.data as JSONObject).parseErrorMessage())
    }

    @Test
    fun configIsFetchedOnceThenServedFromMemoryAndFile() = runBlocking {
        val file = java.io.File(appContext.cacheDir, "config.json")
        val configs = ConfigRepositoryImpl(
            com.dorderio.app.network.model.CacheFile(file, Dispatchers.IO), api, dispatchers,
            ConfigRepositoryProperties(60_000L, 60_000L, 1_000L), appContext.getSharedPreferences("c", 0)
        )
        // fetchConfig returns the config together with the HTTP status.
        val (config, status) = configs.fetchConfig(false)
        assertEquals(200, status)
        assertTrue(config!!.has("pricing"))
        // With the backend stopped, fetch(true) can only answer from memory or the file, yet it
        // returns the same config.
        BackendStandIn.stop()
        assertEquals(config, configs.fetch(true).first)
        // The test pauses 200 ms before reading the file, allowing time for the background write
        // to finish.
        kotlinx.coroutines.delay(200)
        assertTrue(file.readText().contains("pricing"))
    }

    @Test
    fun formatsLoadFromTheStandInAndGoStaleWhenTheCompanyChanges() = runBlocking {
        val prefs = appContext.getSharedPreferences("f", 0)
        val formats = com.dorderio.app.model.FormatsRepository(
            appContext, "en", dispatchers, UserRepository(appContext, api, dispatchers),
            com.dorderio.app.model.VersionedEndpointsRepository("en", kotlinx.coroutines.GlobalScope, dispatchers, com.google.gson.Gson(), api),
            com.dorderio.app.model.SizeRepository(prefs, api), com.google.gson.Gson(), api, prefs
        )
        // Marking a company change makes the repository outdated until fetchFormats with
        // clearCache reloads it.
        formats.markCompanyChanged(1L, true)
        assertTrue(formats.isOutdated())
        assertEquals(200, formats.fetchFormats(clearCache = true).status)
        assertTrue(formats.isLoaded() && !formats.isOutdated())
        // Categories come back in the backend's order, and the first format is 1080 wide.
        assertEquals(listOf("SOCIAL", "PRINT"), formats.categories().map { it.key })
        assertEquals(1080f, formats.getFormats().first().width)
    }
}
