package com.dorderio.app.model

import android.app.Activity
import android.content.Context
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.isHttpUrl
import okhttp3.Call
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.gson
import kotlinx.coroutines.launch
import android.content.Intent
import com.dorderio.app.utilities.mimeTypeForExtension
import com.dorderio.core.base.appContext
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.withFlagNewTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import java.io.File
import java.util.UUID

/**
 * A video the user puts together from [parts] (videos, images, blank and fade parts, audio). The
 * projects are stored as one JSON list in the user's preferences ("prefsKeyVideoProjects"); the
 * assembled videos are written to [outputFolder].
 */
class VideoProject : ProjectItem {
    /** The sizes a project starts from: its side ratio ([aspect]) and the size used where none is set ([fallback]). */
    class ProjectSizes(val aspect: Size, val fallback: Size)

    var projectId: String = UUID.randomUUID().toString()
    var title: String = ""
    var extension: String = "mp4"
    var videoProjectSize: Size? = null
    var parts: MutableList<VideoPart> = mutableListOf()

    /** The folder of the user's projects this one is filed in, if any. */
    var folderId: Long? = null

    /** Its id on this device (kept by a copy), and the side ([android.content.res.Configuration] orientation) it is made for. */
    var localId: String? = null
    var orientation: Int = 0

    /** The title it was made with: untitled and the time it was made; a title still starting with it was never changed. */
    var defaultTitle: String = "${com.dorderio.core.base.string(com.dorderio.pdf.R.string.untitled)} ${java.text.SimpleDateFormat("yyyy-MM-dd HH.mm.ss", java.util.Locale.US).format(java.util.Date())}"

    /** Its assembled video of [extension], and whether there is one on this device. */
    fun fileFor(context: Context, extension: String): File = projectFile(context, extension)

    fun hasFileFor(context: Context, extension: String): Boolean = fileFor(context, extension).exists()

    /** Appends a new part of [type] and returns it. */
    fun addPart(type: VideoPart.Type): VideoPart = VideoPart(type).also { parts.add(it) }

    /** The parts shown on the timeline: every part but the audio ones. */
    fun videoParts(): List<VideoPart> = parts.filter { it.type != VideoPart.Type.AUDIO }

    /** The size the video is made at, its side ratio's default where none is set. */
    val size: Size get() = videoProjectSize ?: Size(1080, 1080)

    val transitionName: String get() = "video_$projectId"

    /** The first part that shows a file (a video or an image). */
    val firstSegment: VideoPart? get() = parts.firstOrNull { it.isVideo || it.isImage }

    /** The video this project is assembled into, named after its title. */
    fun projectFile(context: Context, extension: String): File = File(outputFolder(context, extension), "$title.$extension")

    /** Removes this project from the stored ones. */
    fun delete(context: Context) = store(projects.filter { it.projectId != projectId })

    /**
     * Stores this project in place of its stored copy (or after the others). [andShare]: its video is exported too
     * ([saveToBrandKit]: the assembled file is uploaded, into the brand kit [contextToAddResult] or for [youtube]).
     * [saveFiles] (false for a copy whose files were copied) is not read: no file is written here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun save(andShare: Boolean = false, contextToAddResult: BrandKitContext? = null, youtube: Boolean = false, saveFiles: Boolean = true) {
        val stored = projects.toMutableList()
        val index = stored.indexOfFirst { it.projectId == projectId }
        if (index >= 0) stored[index] = this else stored.add(this)
        store(stored)
        if (andShare) GlobalScope.launch(Dispatchers.Main) { appContext.saveToBrandKit(this@VideoProject, true, 0L, contextToAddResult, false, youtube) }
    }

    /** Stores this project ([save]); [notify] and [skipGenerateOffer] are not read: no screen is told and no offer is made here. */
    @Suppress("UNUSED_PARAMETER")
    fun save(notify: Boolean, skipGenerateOffer: Boolean) = save()

    /** Whether its video was exported: the assembled file is on this device. */
    fun isExported(context: Context): Boolean = file(context).exists()

    /** Sends the exported video to an app the user picks. */
    fun share(context: Context) = context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType(mimeTypeForExtension(extension))
        .putExtra(Intent.EXTRA_STREAM, file(context).fileToUri()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), title).withFlagNewTask())

    /** The video to show: its assembled file. */
    fun prepareFile(context: Context): File = file(context)

    companion object {
        /** A new project with a unique title and one blank part; not stored yet. */
        suspend fun create(context: Context): VideoProject = uniqueBlankVideoProject(context)

        private const val PREFS_KEY = "prefsKeyVideoProjects"

        /** Where the assembled videos of [extension] are written. */
        fun outputFolder(context: Context, extension: String): File =
            File(context.getExternalFilesDir(null) ?: context.filesDir, "videos/$extension").apply { mkdirs() }

        /** The stored projects, newest last. */
        fun projects(): List<VideoProject> = projects

        /** The stored projects (see [projects]). */
        fun all(): List<VideoProject> = projects

        /**
         * A new project made of the file at [uri] (see [importPart]), stored and handed to [onDone], or null and the
         * error. [onStart] gets the call of a download (null for a local file) when the heavy work starts.
         */
        fun importFile(
            activity: ComponentActivity,
            uri: String,
            fromImage: Boolean,
            fromGif: Boolean,
            onStart: (Call?) -> Unit,
            onDone: (VideoProject?, Throwable?) -> Unit
        ) {
            activity.lifecycleScope.launch {
                if (!uri.isHttpUrl()) onStart(null)
                val project = uniqueBlankVideoProject(activity).apply { parts.clear() }
                project.importPart(activity, uri, fromImage, fromGif, onHeavyProcessing = { call -> onStart(call) }) { part, e ->
                    onDone(if (part != null) project else null, e)
                }
            }
        }

        val projects: List<VideoProject>
            get() = getUserPreferences().getString(PREFS_KEY, null)
                ?.let { gson.fromJson<List<VideoProject>>(it, VideoProjectListTypeToken().type) } ?: emptyList()

        /** A new project with a unique title and one blank part, stored with the others. */
        suspend fun createBlank(context: Context): VideoProject = uniqueBlankVideoProject(context).also { project ->
            store(projects + project)
        }

        private fun store(projects: List<VideoProject>) =
            getUserPreferences().edit().putString(PREFS_KEY, gson.toJson(projects)).apply()

        /** Starts a new blank project for [activity] and hands it to [callback] once it is stored. */
        fun selectProject(activity: ComponentActivity, callback: (VideoProject) -> Unit) {
            activity.lifecycleScope.launch {
                createBlankVideoProject(callback, activity)
            }
        }
    }

    /**
     * Uploads the assembled video ([projectFile]) to the user's assets ([toUserAssets]) or the
     * company's; [fromEditor], the editor's assets get it and it is placed in the design once up.
     * [confirmed]: the user has already accepted the upload in its dialog.
     */
    @Suppress("UNUSED_PARAMETER")
    fun upload(activity: ComponentActivity, toUserAssets: Boolean, confirmed: Boolean, fromEditor: Boolean) {
        val context = when {
            fromEditor && toUserAssets -> BrandKitContext.EDITOR_USER_ASSETS
            fromEditor -> BrandKitContext.EDITOR_COMPANY_ASSETS
            toUserAssets -> BrandKitContext.USER_ASSETS
            else -> BrandKitContext.COMPANY_ASSETS
        }
        activity.lifecycleScope.launch {
            activity.uploadVideo(projectFile(activity, extension).path, context, fromEditor, this@VideoProject)
        }
    }

    /** A copy of this project as it is stored (through its JSON), sharing nothing with this one. */
    fun serialized(): VideoProject = gson.fromJson(gson.toJson(this), VideoProject::class.java)

    /** The project's parts changed ([changed]): the project is stored as it now is. */
    fun notifyChanged(changed: Boolean) {
        if (changed) save()
    }

    /** Removes the part at [index] and stores the project. */
    fun removePart(index: Int) {
        val original = parts.toList()
        parts.removeAt(index)
        onSegmentsChanged(original)
        save()
    }

    /** The parts changed from [original]: a part [added] is announced to the screens as an added part. */
    @Suppress("UNUSED_PARAMETER")
    fun onSegmentsChanged(original: List<VideoPart>, added: VideoPart? = null) {
        if (added != null) Event("cmdAddVideoPart", data = this, extraData = added).send()
    }

    /** The first part, of any type. */
    val firstPart: VideoPart? get() = parts.firstOrNull()

    /** The parts that are no audio (see [videoParts]). */
    val videoParts: List<VideoPart> get() = videoParts()

    /** The assembled video of this project in [extension]. */
    fun fileWithExtension(context: Context, extension: String): File = projectFile(context, extension)

    /** The assembled video of this project in its own extension. */
    fun file(context: Context): File = projectFile(context, extension)

    /** Opens the project in the video editor. */
    fun open(activity: Activity) = RedirectTarget.OPEN_VIDEO.open(activity, projectId = projectId)

    /** Opens the video editor on this project with [brandKitContext] and where it is opened from ([via]); [edit] is not read. */
    @Suppress("UNUSED_PARAMETER")
    fun openEditor(activity: Activity, edit: Boolean, brandKitContext: BrandKitContext?, via: String) =
        RedirectTarget.OPEN_VIDEO.open(activity, projectId = projectId, passThroughArgs = android.os.Bundle().apply {
            putInt("argBrandKitContext", brandKitContext?.ordinal ?: -1)
            putString("argVia", via)
        })

    /** Opens the video editor on [part] of this project. */
    fun openPart(activity: Activity, part: VideoPart) =
        RedirectTarget.OPEN_VIDEO.open(activity, projectId = projectId, initialPart = videoParts.indexOf(part).toString())
}

private class VideoProjectListTypeToken : com.google.gson.reflect.TypeToken<List<VideoProject>>()
