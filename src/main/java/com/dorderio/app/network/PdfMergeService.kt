/*
 * A background service that has the server merge several PDFs into one and reports progress
 * through notifications. handleIntent reads the projects back from the intent, checks on the IO
 * dispatcher that each is a file on disk, then either reports a missing file or passes each
 * project's file URL to merge. merge posts the user and push identifiers with every URL as
 * pdf_list[] to mergepdfs, then hands the queue size or null to the one-shot onResult.
 * uploadAndMerge and onPdfUrlResolved share a URL map and a failure flag, and they merge once
 * every project has resolved.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dorderio.app.AppEnvironment
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.eventParams
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.app.utilities.getCurrentUserToken
import com.dorderio.app.utilities.getFirebaseToken
import com.dorderio.app.utilities.getOneSignalId
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.queueSizeText
import com.dorderio.core.base.resFormattedString
import com.dorderio.core.base.resString
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONObject
import java.io.File
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.convertSize
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCallbacks
import kotlin.math.roundToInt
import org.json.JSONArray
import kotlin.jvm.internal.Ref
import java.util.concurrent.CancellationException

class PdfMergeService : FileDownloadService(
    "cmdPdfMergeProgress",
    "cmdPdfMergeSuccess",
    "cmdPdfMergeFail",
    "prefsKeyConvertStatus"
) {
    companion object {
        const val PROJECTS = "PROJECTS"
        const val URLS = "URLS"

        /** Told the queue size once the server took the merge, or null when it failed; set where the merge is started. */
        var onResult: ((Int?) -> Unit)? = null

        /**
         * Projects travel as one JSON string under PROJECTS, which handleIntent decodes with
         * Project.fromJsonList.
         */
        fun createIntent(context: Context, projects: List<Project>): Intent {
            val json = Project.toJsonList(projects)

            return context.newIntentForClass<PdfMergeService>(PROJECTS to json)
        }
    }

    override val progressHeading: String
        get() = resString(R.string.merge_pdfs)

    override fun handleIntent(intent: Intent) {
        val projects = Project.fromJsonList(intent.getStringExtra(PROJECTS))

        // A missing extra or an empty list ends the task at once, keyed by the intent's string,
        // with no server request.
        if (projects.isNullOrEmpty())
            finishTask(intent.toString(), true)
        else
            serviceScope.launchCoroutine {
                // Every selected PDF has to be available as a local file
                val filesMissing = withContext(Dispatchers.IO) {
                    // any stops at the first project that is not local or whose file is gone, so
                    // one missing file blocks the whole merge.
                    projects.any { !it.isLocalFile || !File(it.localFilePath()).exists() }
                }

                if (filesMissing)
                    notifyErrorRes(
                        intent,
                        projects.toString(),
                        resString(R.string.to_fix_this_please_download_a_copy_from_the_server),
                        R.string.the_selected_file_seems_to_be_missing
                    )
                else
                    merge(projects.associateWith { it.fileUrl() })
            }
    }

    /** [project]'s PDF is at [url] ("" when it failed): once every project has one and none failed, they are merged. */
    internal fun onPdfUrlResolved(project: Project?, urls: MutableMap<Project?, String>, projects: List<Project?>, failed: Ref.BooleanRef, url: String = project?.fileUrl().orEmpty()) {
        urls[project] = url
        if (url.isEmpty()) failed.element = true
        // The map is keyed by project, so a repeated callback for the same project overwrites its
        // entry instead of raising the count. With 3 projects, two results give size 2 and nothing
        // happens, and the third gives size 3 and the merge runs. If any URL was "", the failed
        // flag stays set and no merge runs. A null key counts toward the size but is filtered out
        // before merge.
        if (urls.size == projects.size && !failed.element)
            merge(projects.filterNotNull().associateWith { urls[it].orEmpty() })
    }

    /** Has the server render [project] (a design) as a PDF, resolved to its URL once ready ("" when that fails), as the download does. */
    internal suspend fun uploadAndMerge(projects: List<Project?>, urls: MutableMap<Project?, String>, failed: Ref.BooleanRef, project: Project) {
        // first() throws when the design has no pages, and the width, height and unit are all
        // taken from that first page.
        val page = project.pages.first()
        val body = FormBody.Builder().add("book_id", project.projectId).add("forced_transparency", "n").add("bleed", "n")
            .add("is_zip", "n").add("format", Format.PDF.key).add("start_page", "1").add("end_page", project.pages.size.toString())
            .add("quality", Format.PDF.quality).add("width", page.width.toFloat().convertSize(page.unit, 96f).roundToInt().toString())
            .add("height", page.height.toFloat().convertSize(page.unit, 96f).roundToInt().toString()).add("initial[unit]", page.unit)
            .build()
        // The URL is the first element only when the response data is a JSONArray, and any other
        // shape gives null.
        val url = (Dorderio.repository.request("submitorder/downloadfromeditor", body).data as? JSONArray)?.optString(0)
        if (url.isNullOrEmpty())
            return onPdfUrlResolved(project, urls, projects, failed, "")
        // Polls the generating link with keepPinging always true, so only the success flag decides
        // between the URL and "".
        pingForLinkThatIsGeneratingWithCallbacks(url, this, keepPinging = { true }, onConnectionTrouble = {}) { success, _ ->
            onPdfUrlResolved(project, urls, projects, failed, if (success) url else "")
        }
    }

    private fun merge(urls: Map<Project, String>) {
        // The first URL keys the progress, processing and error notifications and the upgrade
        // intent's request code, and first() throws on an empty map.
        val sourceUrl = urls.values.first()

        val reqBody = FormBody.Builder()
            .add("token", getCurrentUserToken())
            .add("hash", currentUserHash.orEmpty())
            .add("user_id", getCurrentUserId())
            .add("environment", AppEnvironment.environmentName)
            .add("user_type", if (isPdfUnlocked()) "premium" else "free")
            .add("push", "y")
            .apply {
                // The push identifiers are added only when present, so the form omits these keys
                // rather than sending empty values.
                getOneSignalId()?.let { add("player_id", it) }
                getFirebaseToken()?.let { add("push_token", it) }
            }

        // Skips null or empty URLs, and each remaining one is added under the same pdf_list[] key
        // so the server receives them as a list.
        fun FormBody.Builder.addUrls(urls: Collection<String?>): FormBody.Builder {
            for (url in urls) {
                if (url?.isNotEmpty() == true)
                    add("pdf_list[]", url)
            }

            return this
        }

        reqBody.addUrls(urls.values)

        // amount counts every map entry, including any whose URL addUrls skipped.
        Analytics.track("Merge PDFs", eventParams("amount", urls.size.toString()))

        notifyProgress(sourceUrl, resFormattedString(R.string.d_selected, urls.size), notify = true)

        FirestarterK<JSONObject>(
            serviceScope,
            "mergepdfs",
            reqBody.build(),
            AppEnvironment.serverUrl,
            true
        ) { result ->
            val data = result.data
            // onResult is read and cleared in one step, so a callback fires for at most one merge
            // response.
            val handler = onResult.also { onResult = null }

            if (data != null) {
                // optInt gives 0 when queue_size is absent. Cancellation is rethrown so the
                // coroutine still stops, and any other error counts as a queue of 0.
                val queueSize = try {
                    data.optInt("queue_size")
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    0
                }
                handler?.invoke(queueSize)

                // Only users without the PDF unlock get a tap action that opens the upgrade
                // screen, and its request code matches the notification id for sourceUrl.
                val upgradeIntent = if (isPdfUnlocked()) null else PendingIntent.getActivity(
                    this,
                    NotificationService.notificationIdFor(sourceUrl),
                    newIntentForClass<UpgradeActivity>(
                        "argReason" to "Convert faster",
                        "item" to NotificationService.notificationIdFor(sourceUrl)
                    ),
                    pendingIntentFlags()
                )

                notifyProcessing(sourceUrl, queueSizeText(queueSize), resString(R.string.merge_pdfs)) {
                    if (upgradeIntent != null) setContentIntent(upgradeIntent)
                }
            } else {
                // On failure the caller gets null, and the error carries an intent rebuilt from
                // the same projects with their URLs as JSON under URLS.
                handler?.invoke(null)
                notifyError(
                    createIntent(this, urls.keys.toList()).putExtra(
                        URLS,
                        urls.values.toJson()
                    ),
                    sourceUrl,
                    resFormattedString(R.string.failed_to_process_s, "PDF"),
                    resString(R.string.merge_pdfs)
                )
            }
        }
    }
}
