/*
 * Merges a set of projects into one PDF, either on the device or by sending each project's PDF URL
 * to the server. `invoke` reads optional pre-resolved URLs from the intent and shows an
 * indeterminate progress notification. It then resolves one URL per project by pinging,
 * re-uploading or exporting it. Each resolution goes through `onPdfUrlResolved`, which fills the
 * shared `urls` map. The server merge fires once the map covers every project and no step has set
 * `failed`.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import com.dorderio.app.DebugLog
import com.dorderio.app.Dorderio
import com.dorderio.app.Timeouts
import com.dorderio.app.WarningLog
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.isOnDeviceMergeEnabled
import com.dorderio.app.utilities.isOnDeviceMergeSupported
import com.dorderio.app.utilities.isServerMergePreferred
import com.dorderio.app.utilities.mergePdfs
import com.dorderio.app.utilities.pdfPageCount
import com.dorderio.app.utilities.ping
import com.dorderio.app.utilities.pingUntilDone
import com.dorderio.app.utilities.unitToPixels
import com.dorderio.app.utilities.uploadFile
import com.dorderio.core.base.baseGson
import com.dorderio.core.base.formatStringRes
import com.dorderio.core.base.getBooleanValue
import com.dorderio.core.base.getLongValue
import com.dorderio.core.base.gson
import com.dorderio.core.base.stringRes
import com.dorderio.core.util.getStringOrNull
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logError
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.toJsonString
import com.dorderio.pdf.R
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONArray
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Holds the intent, the ordered project list and the service that shows notifications, owns the
 * coroutine scopes and performs uploads and merges.
 */
internal class HandleIntentLambda(private val intent: Intent, private val projects: List<Project>, private val service: PdfMergeService) {

  /**
   * Returns early into `finishMerging` when the on-device path applies; otherwise each project's
   * work finishes asynchronously through callbacks.
   */
  suspend operator fun invoke(scope: CoroutineScope) {
    var failed = false
    val prefs = getUserPreferences()

    val urls = mutableMapOf<Project, String>()
    val json = intent.extras?.getString("URLS")
    // Parse failures become null, so every project falls back to URL resolution. Cancellation is
    // rethrown so the coroutine can still be cancelled.
    val urlList: List<String>? = if (json != null) {
      val type = object : TypeToken<List<String>>() {}.type
      try {
        gson.fromJson<List<String>>(json, type)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        // On a duplicate-key error the JSON is read as a generic tree, written back to a string
        // and parsed again with `baseGson`.
        if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
          WarningLog.log("Duplicate JSON key, falling back to remove duplicates and retry", e)
          try {
            gson.fromJson(json, object : TypeToken<JsonElement>() {})?.toJsonString()?.let { baseGson.fromJson<List<String>>(it, type) }
          } catch (e1: CancellationException) {
            throw e1
          } catch (e1: Throwable) {
            logError(Exception("Extra $type cannot be deserialized from $json", e1))
            null
          }
        } else {
          logError(Exception("Extra $type cannot be deserialized from $json", e))
          null
        }
      }
    } else null

    if (urlList != null)
      // Positional mapping: project i gets URL i. Projects beyond the list get no entry and are
      // resolved below.
      projects.forEachIndexed { index, project -> urlList.getOrNull(index)?.let { urls[project] = it } }

    DebugLog.appendAndLog(StringBuilder("Merge "), projects.joinToString { it.toString() })

    service.showProgress(projects.toString(), formatStringRes(R.string.d_selected, projects.size), indeterminate = true, ongoing = true)

    // The on-device merge runs when server merge is not preferred. It also runs when any local
    // project file is missing, because `useServer` is true only if every local file exists.
    if (isOnDeviceMergeSupported() && isOnDeviceMergeEnabled()) {
      if (!isServerMergePreferred())
        return finishMerging()

      val useServer = withContext(ioDispatcher) {
        projects.all { !it.isLocalFile || File(it.filePath).exists() }
      }

      if (!useServer)
        return finishMerging()
    }

    // Completion is counted by map size, so an empty URL still counts as resolved. The sorted map
    // restores list order, for example projects [B, A] give B first, whatever order uploads finish
    // in.
    fun mergeIfDoneUploading() {
      if (urls.size == projects.size && !failed)
        service.merge(urls.toSortedMap { o1, o2 -> projects.indexOf(o1).compareTo(projects.indexOf(o2)) })
    }

    // Defaults to the project's existing `pdfUrl`. Only a new, non-empty URL for a PDF project
    // replaces `sourceUrl` and `downloadUrl`.
    fun Project.onPdfUrlResolved(url: String = pdfUrl) {
      urls[this] = url
      if (url.isNotEmpty() && isPdf && url != pdfUrl) {
        sourceUrl = url
        downloadUrl = url
      }
      mergeIfDoneUploading()
    }

    projects.forEach { project ->
      suspend fun reupload(pdf: File, projects: List<Project>, reuploadedUrl: String? = null) {
        // The existence check runs on the IO dispatcher because it touches the file system.
        if (withContext(ioDispatcher) { !pdf.exists() }) {
          failed = true
          service.notifyFailure(
            null, projects.toString(), stringRes(R.string.please_upload_the_file_again),
            R.string.the_selected_file_seems_to_be_missing, FileAction.UPLOAD_AGAIN
          )
          return
        }

        // Don't reupload the same URL again too soon
        if (reuploadedUrl != null
          && System.currentTimeMillis() - prefs.getLongValue("prefsKeyLastReuploadForUrl_$reuploadedUrl") < Timeouts.reuploadCooldown
        ) {
          failed = true
          service.notifyFailureText(
            null, projects.toString(),
            formatStringRes(R.string.something_went_wrong_please_contact_s, Constants.supportContact),
            action = FileAction.CONTACT
          )
          return
        }

        // -1: password missing or wrong, -3: unsupported form, -2 or 0: nothing to upload
        val pageCount = service.pdfPageCount(pdf, project.password)
        // An empty password means none was given, so the user is asked to enter one. With a
        // non-empty password, -1 falls through to the wrong-password case below.
        if (pageCount == -1 && project.password.isEmpty()) {
          failed = true
          val action = FileAction.ENTER_PASSWORD
          service.notifyFailure(
            null, projects.toString(), stringRes(R.string.pdf_is_protected_by_a_password), R.string.please_enter_password, action,
            PendingIntent.getActivity(
              service, NotificationService.idFor(projects.toString()),
              service.intentFor<PdfPasswordActivity>("item" to project.filePath, "index" to action.ordinal), pendingIntentFlags
            )
          )
          return
        }

        if (pageCount == -1) {
          failed = true
          val action = FileAction.REENTER_PASSWORD
          service.notifyFailure(
            null, projects.toString(), stringRes(R.string.wrong_password), R.string.please_enter_password, action,
            PendingIntent.getActivity(
              service, NotificationService.idFor(projects.toString()),
              service.intentFor<PdfPasswordActivity>("item" to project.filePath, "index" to action.ordinal), pendingIntentFlags
            )
          )
          return
        }

        if (pageCount == -3) {
          failed = true
          service.notifyFailure(
            null, projects.toString(), "Adobe LiveCycle Forms Designer", R.string.unsupported_file_format, FileAction.CONTACT
          )
          return
        }

        // These counts resolve the project with an empty URL, so the merge proceeds without
        // failing.
        if (pageCount == -2 || pageCount == 0) {
          project.onPdfUrlResolved("")
          return
        }

        // An unreadable file also resolves to an empty URL, not a failure.
        val preprocessedFile = withContext(ioDispatcher) { pdf.takeIf { it.canRead() } }
        if (preprocessedFile != null) {
          logDebug("About to upload " + pdf.path)
          // Zero means no stored modification time to carry over. Without a re-uploaded URL there
          // is none to read.
          val modified = if (reuploadedUrl != null) prefs.getLongValue("prefsKeyPdfModified_$reuploadedUrl") else 0L
          service.jobScope.uploadFile(preprocessedFile, "pdf", "pdf", false, "pdf") { uploadedUrl ->
            if (uploadedUrl != null && modified != 0L)
              // Copies the modification time to the new URL's key, so a later run with that URL
              // skips the check at the branch below and goes straight to re-upload.
              prefs.edit().putLong("prefsKeyPdfModified_$uploadedUrl", modified).apply()
            project.onPdfUrlResolved(uploadedUrl ?: "")
          }
        } else
          project.onPdfUrlResolved("")
      }

      // Asks the server to export the project as a PDF sized from its first page. Callers call it
      // only when `pages` is non-empty, since `first()` throws on an empty list.
      suspend fun uploadAndMerge(project: Project) {
        val page = project.pages.first()
        val width = unitToPixels(page.unit, page.width.toFloat())
        val height = unitToPixels(page.unit, page.height.toFloat())
        val builder = FormBody.Builder().add("book_id", project.projectId)
          .add("forced_transparency", "n").add("bleed", "n").add("is_zip", "n")
        val format = Format.PDF
        val body = builder.add("format", format.key).add("start_page", "1")
          .add("end_page", project.pages.size.toString()).add("quality", format.quality)
          .add("width", width.toString()).add("height", height.toString()).add("initial[unit]", page.unit)
          .build()

        // The export URL is the first element of the returned array. A null array or element
        // resolves the project with an empty URL.
        val array = Dorderio.repository.request("submitorder/downloadfromeditor", body).data as JSONArray?
        val url = array?.getStringOrNull(0)

        if (url != null) {
          // The numeric argument grows with page count: 5 pages give 5 * 10 + 80 = 130. The lambda
          // updates the shared progress notification with each status text.
          pingUntilDone(url, service, project.pages.size * 10 + 80, service.pingScope, { textRes: Int ->
            showProgress(this@HandleIntentLambda.projects.toString(), stringRes(textRes), indeterminate = true, ongoing = true)
          }) {
            project.onPdfUrlResolved(url)
          }
        } else
          project.onPdfUrlResolved("")
      }

      // `&&` binds tighter than `||`: remote non-PDF projects always take this branch. Remote PDFs
      // take it only if neither a modification time nor a flattened flag is stored for their URL.
      // All other projects are re-uploaded from `filePath`.
      if (!project.isLocalFile && (!project.isPdf
          || !prefs.contains("prefsKeyPdfModified_" + project.pdfUrl)
          && !prefs.getBooleanValue("prefsKeyPdfFlattenedForUrl_" + project.pdfUrl))
      ) {
        if (project.isPdf) {
          // Passing `pdfUrl` to `reupload` applies the cooldown to that URL when the remote copy
          // is unavailable.
          ping(project.pdfUrl, scope, reason = "PDF merge") { available ->
            if (available)
              project.onPdfUrlResolved()
            else
              reupload(File(project.filePath), projects, project.pdfUrl)
          }
        } else if (project in urls) {
          mergeIfDoneUploading()
        } else if (project.pages.isNotEmpty()) {
          uploadAndMerge(project)
        } else {
          // With no pages loaded, the project is fetched first. If it still has no pages, it
          // resolves with an empty URL.
          fetchProject(service, project.projectId) {
            if (project.pages.isNotEmpty())
              uploadAndMerge(project)
            else
              project.onPdfUrlResolved("")
          }
        }
      } else
        reupload(File(project.filePath), projects)
    }
  }

  /**
   * Logs the project list as `invoke` does and hands all projects to the on-device merge on the
   * service's job scope, with a callback that does nothing.
   */
  private fun finishMerging() {
    DebugLog.appendAndLog(StringBuilder("Merge "), projects.joinToString { it.toString() })
    service.mergePdfs(projects, scope = service.jobScope) { }
  }
}
