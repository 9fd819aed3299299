/*
 * Checks that the app's shared OkHttp client adds the saved session to every outgoing request. A
 * test interceptor added to a copy of the client records the request and answers 204 itself
 * without calling proceed, so nothing goes to the network. The session fields are then matched in
 * the Cookie, Authorization and User-Agent headers.
 */
package com.dorderio.app

import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.APP_ID
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.saveUserSession
import okhttp3.Credentials
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's HTTP clients are configured once (HttpClientConfigurer): each request carries the session. */
@RunWith(RobolectricTestRunner::class)
class DoublesTest {
    @After
    fun tearDown() = clearUserSession()

    @Test
    fun theAppsClientSendsTheSessionWithEachRequest() {
        // A token of tok and a hash of hsh, which the assertions expect in both the Cookie and the
        // Basic Authorization header.
        saveUserSession(JSONObject().put("token", "tok").put("hash", "hsh").put("id", "7"))
        var sent: Request? = null
        // The request as it leaves the app's interceptors
        val client = FirestarterK.httpClient.newBuilder().addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                .body(ByteArray(0).toResponseBody()).build()
        }.build()
        // The interceptor answers by itself, so localhost is never contacted; close releases the
        // empty body.
        client.newCall(Request.Builder().url("http://localhost/api/x").build()).execute().close()

        val cookie = sent!!.header("Cookie")!!
        assertTrue(cookie, cookie.contains("user_token=tok; user_hash=hsh") && cookie.contains("app_name=$APP_ID"))
        assertEquals(Credentials.basic("tok", "hsh"), sent!!.header("Authorization"))
        // Only the User-Agent prefix is checked.
        assertTrue(sent!!.header("User-Agent")!!.startsWith("Dorderio/"))
    }
}
