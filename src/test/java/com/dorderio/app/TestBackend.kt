package com.dorderio.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

// Set-up shared by the test classes: the backend stand-in, an account and a company on it, waits on the main looper,
// designs stored and the designs list opened on them, the design editor opened on a design, the device online, and
// the system's download manager finishing a download.

/** Starts the backend stand-in and points the app at it. */
fun startBackendStandIn() {
    System.setProperty(AppEnvironment.SERVER_PROPERTY, BackendStandIn.start(port = 0))
}

/** Stops the backend stand-in and lets the app point at its own server again. */
fun stopBackendStandIn() {
    BackendStandIn.stop()
    System.clearProperty(AppEnvironment.SERVER_PROPERTY)
}

/** Signs [email] up on the stand-in (password "secret"), signs it in as the app does and saves the session. */
suspend fun signUpAndSignIn(email: String) {
    Dorderio.repository.request("business/users", newJsonObject().put("email", email).put("password", "secret").toRequestBody())
    saveUserSession(Dorderio.userRepository.login(null, null, null, null, "", email, "secret").data!!)
}

/** Creates a company named [name] on the stand-in and makes it the active one. */
suspend fun createActiveCompany(name: String = "Acme") {
    setActiveCompany(Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", name).toRequestBody()).data!!)
}

/** Runs the main looper until [done] or 10 s have passed: [step] of its clock at a time, or (null) only what is due. */
fun runMainLooperUntil(step: Duration?, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(20)
    }
}

/** Runs the main looper (its clock 50 ms a step) until [done] or 10 s have passed, and fails unless [done]. */
fun awaitUi(done: () -> Boolean) {
    runMainLooperUntil(Duration.ofMillis(50), done)
    assertTrue(done())
}

/** Opens DesignEditorActivity on the design [designId] the way the app starts it ([extras] beside the id). */
fun openDesignEditor(designId: String, vararg extras: Pair<String, Any?>): DesignEditorActivity {
    val intent = RuntimeEnvironment.getApplication().newIntentForClass(DesignEditorActivity::class.java, "argProjectId" to designId, *extras)
    return Robolectric.buildActivity(DesignEditorActivity::class.java, intent).setup().get()
}

/** Makes the device online: its network reaches the internet. */
fun goOnline() {
    val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
    val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
}

/** Starts the backend stand-in and signs a new account up and in on it ("<emailPrefix><n>@example.com"). */
suspend fun startBackendSignedIn(emailPrefix: String) {
    startBackendStandIn()
    signUpAndSignIn("$emailPrefix${System.nanoTime()}@example.com")
}

/** Clears the session and stops the backend stand-in. */
fun signOutAndStopBackend() {
    clearUserSession()
    stopBackendStandIn()
}

/** Runs the main looper until [done], while the backend answers on other threads; fails "timed out" after 10 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Stores a design titled [title] (with [pages], if given) for the active company on the stand-in; answers the stored design. */
suspend fun createDesign(title: String, pages: JSONArray? = null): JSONObject =
    Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs",
        newJsonObject().put("title", title).put("pages", pages).toRequestBody()).data!!

/** The active company's designs on the stand-in. */
fun activeCompanyDesigns(): JSONArray = runBlocking {
    Dorderio.repository.execute<JSONArray>("brand/companies/${getActiveCompanyIdBase()}/designs").data!!
}

/** Stores a one-page design titled [title] and opens the designs list showing it. */
fun openDesignsListWithDesign(title: String, pageId: Int): Pair<ContainerActivity, UserProjects> {
    runBlocking { createDesign(title, JSONArray().put(JSONObject().put("id", pageId).put("content", "<svg/>"))) }
    val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
    val screen = Screen.USER_PROJECTS.create() as UserProjects
    activity.showFragment(screen)
    awaitUi { screen.view != null && screen.recyclerView.childCount == 1 }
    return activity to screen
}

/** Opens the options of the first design on [screen]'s list. */
fun openFirstDesignOptions(activity: ContainerActivity, screen: UserProjects): ProjectOptions {
    screen.recyclerView.getChildAt(0).findViewById<View>(R.id.ivProjectMore).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return activity.supportFragmentManager.fragments.filterIsInstance<ProjectOptions>().last()
}

/**
 * The system's download manager at work on the next link the app hands it (its id kept under
 * "prefsKeyShareAfterDownload_<id>"): fetched into the request's destination, marked successful and its
 * completion broadcast, which DownloadReceiver takes. Answers the downloaded file.
 */
fun finishNextDownload(): File {
    val context = ApplicationProvider.getApplicationContext<Context>()
    fun next() = userPreferences.all.keys.firstNotNullOfOrNull { it.removePrefix("prefsKeyShareAfterDownload_").toLongOrNull() }
    waitFor { next() != null }
    val id = next()!!
    val request = shadowOf(shadowOf(context.getSystemService(DownloadManager::class.java)).getRequest(id))
    val file = File(request.destination.path!!).apply { parentFile!!.mkdirs() }
    OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().use { file.writeBytes(it.body!!.bytes()) }
    request.status = DownloadManager.STATUS_SUCCESSFUL
    context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    return file
}
