/*
 * Checks the network layer piece by piece. It covers the status helpers, reading an error message
 * from a JSON body, and BatchResponseParser pairing each answer with its call. It also checks how
 * a batched form is written, and runs a full sign-up, sign-in and profile fetch through ApiImpl
 * and UserRepository against BackendStandIn. The first three tests work only on values. The
 * batch-form test captures the outgoing body in an OkHttp interceptor that answers the request
 * itself, so nothing leaves the process. The last test goes sign-up, then login, then
 * saveUserSession, then fetchUser, and each step depends on the one before it.
 */
package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.ErrorInfo
import com.dorderio.app.ui.ErrorHandler
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.backend.BackendStandIn
import di.AppDispatchers
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.robolectric.RuntimeEnvironment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Plain Application until com.dorderio.app.Dorderio is in the build
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @Test
    fun errorStatusesAreToldApart() {
        // A lost session sends the user to sign in; other refusals don't.
        assertTrue(401.isUnauthorised())
        // 403 counts as unauthorised just like 401, and 404 shows where that group ends.
        assertTrue(403.isUnauthorised())
        assertFalse(404.isUnauthorised())

        // No answer at all, or a timeout, is a connection error and worth another try; a 4xx is neither.
        val noAnswer = ApiResponse<JSONObject>(null, responseCodeOf(UnknownHostException("api")))
        // Both responses have no data. This one is also flagged timedOut, and the test expects its
        // status to read 408 even though its code came from a SocketTimeoutException.
        val timeout = ApiResponse<JSONObject>(null, responseCodeOf(SocketTimeoutException()), timedOut = true)
        // The code made from an UnknownHostException is one that isNoConnection recognises, so an
        // unreachable host is kept apart from a real server reply.
        assertTrue(noAnswer.isConnectionError && noAnswer.code.isNoConnection)
        assertTrue(timeout.isConnectionError)
        assertEquals(408, timeout.status)
        // isRetryableCode works on the status alone: both connection failures and a 503 from a
        // server are retried.
        assertTrue(isRetryableCode(noAnswer.status) && isRetryableCode(timeout.status) && isRetryableCode(503))
        // A 503 built straight from a status number is a server reply, so it is retryable but not
        // a connection error.
        assertFalse(ApiResponse<JSONObject>(null, 503).isConnectionError)
        assertFalse(isRetryableCode(400))
    }

    @Test
    fun errorMessagesAreReadFromTheBody() {
        // Three body shapes are read: a top-level message, a nested error.message, and an errors
        // map that is rendered as field name, colon and space, then its message.
        assertEquals("Not a valid email", JSONObject("""{"message":"Not a valid email"}""").parseErrorMessage())
        assertEquals("Expired", JSONObject("""{"error":{"message":"Expired"}}""").parseErrorMessage())
        assertEquals("email: taken", JSONObject("""{"errors":{"email":["taken"]}}""").parseErrorMessage())
        // parseErrorMessage accepts a null receiver and gives an empty result instead of throwing.
        assertEquals("", (null as JSONObject?).parseErrorMessage())
    }

    @Test
    fun batchAnswersArePairedWithTheirCallsInOrder() {
        // The calls are listed in the order the batch sent them. Each parse takes the call at the
        // current index, so the answers must arrive in that same order.
        val calls = listOf(
            Triple<String, MethodType, Any?>("business/users/me", MethodType.GET, null),
            Triple<String, MethodType, Any?>("brand/companies/9", MethodType.GET, null),
            Triple<String, MethodType, Any?>("config/version.txt", MethodType.GET, null)
        )
        // IntRef starts at 0, the first call. Each parse moves it forward by one, so after three
        // answers it reads 3.
        val index = Ref.IntRef()
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val parse = BatchResponseParser(calls, index, parseErrorResponse = false, scope = GlobalScope)

        // The body arrives as a string inside the answer. Text that parses as a JSON object comes
        // back as a JSONObject.
        val me = parse(JSONObject().put("status", 200).put("body", """{"id":7}"""))
        // An error answer keeps its status but, unless asked for, not its body.
        val missing = parse(JSONObject().put("status", 404).put("body", """{"message":"No such workspace"}"""))
        // A body that is not JSON, such as this version text, comes back as the raw string.
        val text = parse(JSONObject().put("status", 200).put("body", "1.2.3"))

        assertEquals(7, (me.data as JSONObject).getInt("id"))
        assertEquals(404, missing.status)
        assertEquals(null, missing.data)
        assertEquals("1.2.3", text.data)
        // Reaching 3 shows that each answer, the error one included, used up exactly one call.
        assertEquals(3, index.element)
    }

    @Test
    fun aBatchedFormIsSentAsItsFields() = runBlocking {
        // The interceptor fills this with the whole batch request body as UTF-8 text.
        var sent = ""
        // Every request is answered here with a 207 and an empty JSON array, so no server is
        // needed. Only what was sent matters.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            sent = Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(207).message("Multi-Status")
                .body("[]".toResponseBody("application/json".toMediaType())).build()
        }.build()
        // The error handler does nothing, so any error the client reports cannot interrupt the
        // test.
        val api = ApiImpl(RuntimeEnvironment.getApplication(), AppDispatchers(Dispatchers.IO, Dispatchers.Main), client, object : ErrorHandler {
            override suspend fun handle(error: ErrorInfo): Unit? = Unit
        })
        val form = FormBody.Builder().add("name", "Ann").build()

        // Two POST calls share one form, and the batch body becomes a JSON array with one object
        // per call.
        api.batchApiRequest<JSONObject>(listOf(Triple("a", MethodType.POST, form), Triple("b", MethodType.POST, form)))
        // The second entry's body is the form's url-encoded fields as text, not a JSON object.
        // Checking index 1 shows the form is written for a later call, not just the first.
        assertEquals("name=Ann", JSONArray(sent).getJSONObject(1).getString("body"))
    }

    @Test
    fun emailSignUpThenSignInComesBackAsASignedInUserWithAProfile() = runBlocking {
        // BackendStandIn.start gives the server address, which is set under
        // AppEnvironment.SERVER_PROPERTY before the client and API are built.
        System.setProperty(AppEnvironment.SERVER_PROPERTY, BackendStandIn.start())
        val app = RuntimeEnvironment.getApplication()
        val dispatchers = AppDispatchers(Dispatchers.IO, Dispatchers.Main)
        // Unlike the batch test, this client adds RequestInterceptor and reaches the server set
        // above.
        val api = ApiImpl(app, dispatchers, OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build(), object : ErrorHandler {
            override suspend fun handle(error: ErrorInfo): Unit? = Unit
        })
        // Logins go through UserRepository, built on the same api and dispatchers, while the raw
        // calls use api directly.
        val users = UserRepository(app, api, dispatchers)

        // A new account is posted to business/users, as the sign-up does.
        val signUp = api.execute<JSONObject>(
            "business/users",
            JSONObject().put("email", "ann@example.com").put("password", "hashed-secret")
                .put("details", JSONArray().put(JSONObject().put("type", "first_name").put("content", "Ann")))
                .toString().toRequestBody("application/json".toMediaType())
        )
        // Sign-up must succeed first, because both logins below depend on the account it creates.
        assertEquals(200, signUp.code)

        // A wrong password is refused with the app's error.
        val wrong = users.login(null, null, null, null, "", "ann@example.com", "not-it")
        // isUnauthorised accepts both 401 and 403, so the test does not pin down which one the
        // server uses.
        assertTrue(wrong.code.isUnauthorised())
        assertEquals("Wrong credentials", wrong.message)

        val login = users.login(null, null, null, null, "", "ann@example.com", "hashed-secret")
        assertEquals(200, login.code)
        // fetchUser comes after this save, so it runs with the session from this login.
        saveUserSession(login.data!!)

        // Signed in, the session goes along and the profile comes back.
        val me = api.fetchUser()
        assertEquals(200, me.code)
        // The first_name detail sent at sign-up comes back as the profile's nickname.
        assertEquals("Ann", me.data!!.getString("nickname"))
        BackendStandIn.stop()
    }
}
