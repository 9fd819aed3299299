/*
 * Serves and watches the design editor web page's network traffic. Before the editor has loaded,
 * GET requests are answered from local caches: brand kit asset lists for matching API paths,
 * otherwise any cached response for the URL, and the network when nothing is cached. After
 * loading, requests always pass through; page saves schedule a project reload, and
 * background-remover calls open the image editor. Load and certificate errors go to the activity.
 * A logout navigation triggers a silent sign-in or ends the editor session.
 */
package com.dorderio.app.activity.main

import android.annotation.TargetApi
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorderio.app.model.Event

import androidx.lifecycle.lifecycleScope

import com.dorderio.app.AppEnvironment
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.cachedResponse
import com.dorderio.app.network.NetworkUtils
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.editor.EditorWebViewClient
import com.dorderio.app.utilities.handleSessionExpired
import com.dorderio.app.utilities.usesDefaultCompany
import com.dorderio.core.base.runOnUiDelayed
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.normalizeUrl
import com.dorderio.pdf.R

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection

import kotlin.text.Regex

import org.json.JSONArray

class DesignEditorWebViewClient(private val activity: DesignEditorActivity, val url: String) : EditorWebViewClient() {
    /**
     * Only asset types cached for the editor are checked when matching request URLs against brand
     * kit caches.
     */
    private val assetTypes = BrandKitAssetType.values().toList().filter { it.isCachedForEditor() }.toCollection(ArrayList())
    /**
     * Lazy, so the API base URL is read on first use. The pattern matches URLs under that base
     * whose nocacheId value is followed by another query parameter.
     */
    private val inbuiltBackgroundRemoverRegex = lazy { Regex("${AppEnvironment.apiBaseUrl()}.*nocacheId=(.*?)&.*") }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // Posts the cmdWebViewLoaded event so listeners learn that the page has finished loading.
        Event("cmdWebViewLoaded").send(0L)
    }

    /**
     * Older callback signature. Both overloads forward the failing URL, description and code to
     * handleLoadError.
     */
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) =
            activity.handleLoadError(failingUrl, description, errorCode)

    /**
     * Newer callback signature: the request and error objects are unwrapped, and a missing error
     * is reported as ERROR_UNKNOWN.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) =
            activity.handleLoadError(request?.url?.toString(), error?.description, error?.errorCode ?: WebViewClient.ERROR_UNKNOWN)

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Certificate errors stop the page load
        handler?.cancel()
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // editorLoaded splits the behaviour. After loading, requests are only observed and then
        // passed on; before loading, GET requests may be answered locally.
        return if (activity.editorLoaded) {
            val url = request?.url?.toString()
            val method = request?.method

            // A page save is either a PUT or PATCH to the current page's endpoint, or a PATCH of
            // the design under the default or active company. currentPage is 1-based, so page 2
            // maps to pages[1].
            if ((method == "PUT" || method == "PATCH") && activity.projectId != null && url == "${AppEnvironment.apiBaseUrl()}${
                        String.format("business/projects/%s/pages", activity.projectId!!)}/${activity.project?.pages?.getOrNull(
                            activity.currentPage - 1)?.id}" ||
                    method == "PATCH" && activity.projectId != null && url == "${AppEnvironment.apiBaseUrl()}${
                                String.format("brand/companies/%1\$s/designs/%2\$s",
                                        if (usesDefaultCompany()) "dorderio" else getActiveCompanyIdBase(), activity.projectId!!)}") {
                // Page data was saved by the editor
                val stoppedPatches = synchronized(activity) {
                    if (activity.pageUpdatesToSkip > 0) {
                        --activity.pageUpdatesToSkip
                        false
                    } else
                        true
                }

                if (stoppedPatches) {
                    // waitingForId is true only while the pull-out is open on the animations
                    // screen. In that case a loading indicator is shown, and the reload action is
                    // told about it.
                    val waitingForId = activity.pullOutState.isOpen && activity.currentFragment?.screen == Screen.PULL_OUT_ANIMATIONS
                    logDebug("Page properties set from editor, updating project in 5 seconds to get latest animation data")
                    if (waitingForId)
                        activity.showProgress(R.string.loading)
                    // Each save that is not skipped schedules its own reload 5000 ms later, as the
                    // log message states, to pick up the latest animation data.
                    runOnUiDelayed(5000L, ProjectReloadAction(activity, waitingForId))
                }
            } else if (method == "POST" && url != null && inbuiltBackgroundRemoverRegex.value.containsMatchIn(url)) {
                // Background remover request sent by the editor
                runOnUiDelayed(0L) {
                    // Posted to the UI thread with no delay, because request interception runs off
                    // it. The image at the top of the stack becomes the selection, and the image
                    // editor opens.
                    activity.selectedImageId = activity.imageIdStack.peek()
                    activity.setImageSelected(true)
                    activity.setImageEditable(true)
                    activity.updateSelectionUi(false)
                    activity.openImageEditor()
                }
            }

            // After these checks the request always goes on to the base client; nothing is
            // substituted once the editor has loaded.
            super.shouldInterceptRequest(view, request)
        } else {
            val url = request?.url?.toString()
            // Every request made before loading is reported to the activity, including non-GET
            // ones.
            activity.onEditorRequest(url)

            if (request?.method != "GET" || url == null) {
                super.shouldInterceptRequest(view, request)
            } else {
                // At most one of these gets set. any stops at the first asset type whose user or
                // company path ends the URL, and the user path is tested first for each type.
                var userAssets: List<BrandKitItem>? = null
                var companyAssets = userAssets
                assetTypes.any { assetType ->
                    when {
                        url.endsWith(assetType.apiPath(false)) -> userAssets = BrandKitContext.USER_ASSETS[assetType]
                        url.endsWith(assetType.apiPath(true)) -> companyAssets = BrandKitContext.COMPANY_ASSETS[assetType]
                        else -> return@any false
                    }
                    true
                }

                when {
                    // A map lookup with no entry gives null, which sends the request on to the
                    // generic cache branch below.
                    userAssets != null -> {
                        logDebug("Grabbed from cache for editor: $url - ${userAssets!!.size} elements")

                        // An empty cached list becomes 204 with an empty body. Otherwise each
                        // item's JSON gets its id, plus its licence when present; for example, two
                        // items produce a 200 with a two-element array.
                        if (userAssets!!.isEmpty()) {
                            WebResourceResponse("application/json", "utf-8", HttpURLConnection.HTTP_NO_CONTENT, "No Content",
                                    DesignEditorActivity.responseHeaders(),
                                    ByteArrayInputStream("".toByteArray()))
                        } else {
                            val json = JSONArray()

                            userAssets!!.forEach {
                                json.put(it.toJson().put("id", it.id).also { jsonObject ->
                                    if (it.licence != null) {
                                        jsonObject.put("licence", it.licence)
                                    }
                                })
                            }

                            WebResourceResponse("application/json", "utf-8", HttpURLConnection.HTTP_OK, "OK",
                                    DesignEditorActivity.responseHeaders(),
                                    ByteArrayInputStream(json.toString().toByteArray()))
                        }
                    }
                    // Same encoding as the user branch, applied to company assets.
                    companyAssets != null -> {
                        logDebug("Grabbed from cache for editor: $url - ${companyAssets!!.size} elements")

                        if (companyAssets!!.isEmpty()) {
                            WebResourceResponse("application/json", "utf-8", HttpURLConnection.HTTP_NO_CONTENT, "No Content",
                                    DesignEditorActivity.responseHeaders(),
                                    ByteArrayInputStream("".toByteArray()))
                        } else {
                            val json = JSONArray()

                            companyAssets!!.forEach {
                                json.put(it.toJson().put("id", it.id).also { jsonObject ->
                                    if (it.licence != null) {
                                        jsonObject.put("licence", it.licence)
                                    }
                                })
                            }

                            WebResourceResponse("application/json", "utf-8", HttpURLConnection.HTTP_OK, "OK",
                                    DesignEditorActivity.responseHeaders(),
                                    ByteArrayInputStream(json.toString().toByteArray()))
                        }

                    }
                    else -> {
                        val normalizedUrl = normalizeUrl(url)
                        // Keeps what follows the first slash and drops a leading api/. For
                        // example, host/api/x/y gives x/y.
                        val path = normalizedUrl.substringAfter('/').removePrefix("api/")

                        // Requests for this design are mapped to the full API URL of the design,
                        // so they look up the same cache key whichever host prefix they arrived
                        // with.
                        val comparableUrl = if (path == String.format("brand/companies/%1\$s/designs/%2\$s", getActiveCompanyIdBase(),
                                        activity.projectId) || path == "brand/companies/${getActiveCompanyIdBase()}/designs/${activity.projectId}")
                            "${AppEnvironment.apiBaseUrl()}${String.format("brand/companies/%1\$s/designs/%2\$s",
                                    getActiveCompanyIdBase(), activity.projectId)}"
                        else
                            url

                        // On a miss, null is returned, and the web view fetches the resource from
                        // the network.
                        val result = cachedResponse(comparableUrl)

                        if (result != null) {
                            logDebug("Grabbed from cache for editor: $url")

                            // Only responses for the two API hosts get explicit status codes: a
                            // cached [] becomes 204 No Content, and anything else becomes 200 OK.
                            // Responses for other hosts are plain JSON without a status or
                            // headers.
                            if (url.startsWith(AppEnvironment.apiBaseUrl()) || url.startsWith(AppEnvironment.secondaryApiUrl())) {
                                if (result == "[]") {
                                    WebResourceResponse("application/json", "utf-8",
                                            HttpURLConnection.HTTP_NO_CONTENT, "No Content", DesignEditorActivity.responseHeaders(),
                                            ByteArrayInputStream("".toByteArray()))
                                } else {
                                    WebResourceResponse("application/json", "utf-8", HttpURLConnection.HTTP_OK, "OK",
                                            DesignEditorActivity.responseHeaders(), ByteArrayInputStream(result.toByteArray()))
                                }
                            } else {
                                WebResourceResponse("application/json", "utf-8", ByteArrayInputStream(result.toByteArray()))
                            }
                        } else {
                            null
                        }
                    }
                }
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        logInfo("shouldOverrideUrlLoading: $url")

        // A navigation carrying the editor's logout command is consumed by returning true, so the
        // page does not leave; all other navigations return false and proceed.
        return if (url != null && url.contains("cmd%22%3A%22logout%22%7D")) {
            logWarning("Editor log out page, trying silent sign in")

            // Silent sign-in is tried only if the last sign-in was at least 45 s ago. For example,
            // 30 000 ms elapsed gives 30, so the logout is treated as a failed sign-in: it is
            // logged, the session-expired handling runs, and the editor exits.
            if ((System.currentTimeMillis() - NetworkUtils.lastSignInMillis) / 1000 >= 45) {
                // The retry callback gets this client's own editor url, while the logout URL goes
                // to the sign-in step.
                activity.lifecycleScope.launchInScope(block = SilentSignInWithStoredCredentials(activity, url,
                        LogoutRetryCallback(activity, this@DesignEditorWebViewClient.url), null))
            } else {
                logException(Exception("Editor 403 after silent sign in"))
                handleSessionExpired(activity)

                activity.exitEditor()
            }

            true
        } else {
            false
        }
    }
}
