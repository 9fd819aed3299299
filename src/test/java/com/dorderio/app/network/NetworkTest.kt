package com.dorderio.app.network

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Plain Application until com.dorderio.app.Dorderio is in the build
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @Test
    fun errorStatusesAreToldApart() {
        // A lost session sends the user to sign in; other refusals don't.
        assertTrue(401.isUnauthorised())
        assertTrue(403.isUnauthorised())
        assertFalse(404.isUnauthorised())

        // No answer at all, or a timeout, is a connection error and worth another try; a 4xx is neither.
        val noAnswer = ApiResponse<JSONObject>(null, responseCodeOf(UnknownHostException("api")))
        val timeout = ApiResponse<JSONObject>(null, responseCodeOf(SocketTimeoutException()), timedOut = true)
        assertTrue(noAnswer.isConnectionError && noAnswer.code.isNoConnection)
        assertTrue(timeout.isConnectionError)
        assertEquals(408, timeout.status)
        assertTrue(isRetryableCode(noAnswer.status) && isRetryableCode(timeout.status) && isRetryableCode(503))
        assertFalse(ApiResponse<JSONObject>(null, 503).isConnectionError)
        assertFalse(isRetryableCode(400))
    }

    @Test
    fun errorMessagesAreReadFromTheBody() {
        assertEquals("Not a valid email", JSONObject("""{"message":"Not a valid email"}""").parseErrorMessage())
        assertEquals("Expired", JSONObject("""{"error":{"message":"Expired"}}""").parseErrorMessage())
        assertEquals("email: taken", JSONObject("""{"errors":{"email":["taken"]}}""").parseErrorMessage())
        assertEquals("", (null as JSONObject?).parseErrorMessage())
    }
}
