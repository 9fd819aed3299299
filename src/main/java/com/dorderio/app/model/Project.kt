package com.dorderio.app.model

import android.content.SharedPreferences

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.EventParams
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.replaceSizeInUrl
import com.dorderio.app.utilities.toRequestBody
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A design or PDF project as the backend serves it (brand/companies/{id}/designs/{did}) and as it
 * is cached on the device. Fields keep the backend's JSON names and stay null when the JSON has
 * no such key, so toJson() writes back what was read.
 */
class Project : ProjectItem {
    @SerializedName("encoded_id")
    private var encodedIdValue: String? = null

    @SerializedName("id")
    var numericId: Long? = null

    @SerializedName("title")
    private var titleValue: String? = null

    @SerializedName("name")
    var name: String? = null

    /** Set on a design just made from a template (see handleCreateProjectResponse). */
    @Transient
    var setPreviousSizingMode = false

    @SerializedName(value = "folder", alternate = ["folder_id"])
    var folderId: Long? = null

    /** The design's workspace as the backend gives it: its id and domain (RedirectToEditorTask reads them too). */
    @SerializedName("company")
    var company: com.google.gson.JsonObject? = null

    val companyId: Long?
        get() = company?.get("id")?.takeIf { !it.isJsonNull }?.asLong

    @SerializedName("owner")
    var ownerId: Long? = null

    @SerializedName("format_key")
    var formatKey: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("is_pdf")
    private var isPdfValue: Boolean? = null

    @SerializedName("pdf_url")
    var pdfUrl: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("file_path")
    var filePath: String? = null

    @SerializedName("is_imported")
    private var isImportedValue: Boolean? = null

    @SerializedName("is_raw_pdf")
    private var isRawPdfValue: Boolean? = null

    @SerializedName("supports_formats")
    private var supportsFormatsValue: Boolean? = null

    @SerializedName("requires_credit")
    private var requiresCreditValue: Boolean? = null

    @SerializedName("team_permissions")
    var teamPermissions: MutableList<TeamData>? = null

    @SerializedName("pages")
    private var pagesValue: MutableList<ProjectPage>? = null

    @SerializedName("is_public")
    private var isPublicValue: Boolean? = null

    @SerializedName("is_shareable")
    private var isShareableValue: Boolean? = null

    @SerializedName("extension")
    private var extensionValue: String? = null

    @SerializedName("width")
    private var widthValue: Float? = null

    @SerializedName("height")
    private var heightValue: Float? = null

    @SerializedName("is_editable")
    private var isEditableValue: Boolean? = null

    @SerializedName("is_layout_editable")
    private var isLayoutEditableValue: Boolean? = null

    @SerializedName("is_premium")
    private var isPremiumValue: Boolean? = null

    @SerializedName("is_printable")
    private var isPrintableValue: Boolean? = null

    @SerializedName("is_read_only")
    private var isReadOnlyValue: Boolean? = null

    @SerializedName("is_published")
    private var isPublishedValue: Boolean? = null

    /** The template a published design is. */
    @SerializedName("template_id")
    private var templateIdValue: Long? = null

    @SerializedName("created_at")
    var createdAt: String? = null

    @SerializedName("updated_at")
    var updatedAt: String? = null

    /** The encoded id, else the numeric id, as text; empty for a project not on the backend. */
    var id: String
        get() = encodedIdValue ?: numericId?.toString() ?: ""
        set(value) {
            encodedIdValue = value
        }

    /** The encoded id, under the names the callers use for it. */
    val projectId: String get() = id
    val encodedId: String get() = id

    var title: String
        get() = titleValue ?: name ?: ""
        set(value) {
            titleValue = value
        }

    var isPdf: Boolean
        get() = isPdfValue == true
        set(value) {
            isPdfValue = value
        }

    var isImported: Boolean
        get() = isImportedValue == true
        set(value) {
            isImportedValue = value
        }

    var isRawPdf: Boolean
        get() = isRawPdfValue == true
        set(value) {
            isRawPdfValue = value
        }

    /** Whether the project can be exported in other formats than its own; true unless stated. */
    var supportsFormats: Boolean
        get() = supportsFormatsValue != false
        set(value) {
            supportsFormatsValue = value
        }

    var requiresCredit: Boolean
        get() = requiresCreditValue == true
        set(value) {
            requiresCreditValue = value
        }

    /** The pages of the project, in order; empty when the JSON has none. */
    var pages: MutableList<ProjectPage>
        get() = pagesValue ?: mutableListOf<ProjectPage>().also { pagesValue = it }
        set(value) {
            pagesValue = value
        }

    /** Number of pages the backend lists for the project. */
    val pageCount: Int get() = pagesValue?.size ?: 0

    fun pageCount(): Int = pageCount

    /** Whether the project has more than one page (its exports are then numbered per page). */
    val isMultiPage: Boolean get() = pageCount > 1

    fun isPublic(): Boolean = isPublicValue == true

    fun setPublic(isPublic: Boolean) {
        isPublicValue = isPublic
    }

    fun isShareable(): Boolean = isShareableValue == true

    fun setShareable(isShareable: Boolean) {
        isShareableValue = isShareable
    }

    /** Sharing is held back only when the backend marks the project as not shareable. */
    fun isShareRestricted(): Boolean = isShareableValue == false

    /** Its pages can be downloaded as images: it has pages and the backend doesn't lock it read-only. */
    fun isPageDownloadable(): Boolean = pageCount > 0 && !isReadOnly()

    /** Its file itself can be downloaded: a PDF with a file on the backend or on the device. */
    fun isFileDownloadable(): Boolean = (isPdf || isRawPdf) && (!pdfUrl.isNullOrEmpty() || isLocalFile)

    /** Set on a design just made from a template (ProjectDialogDismisser). */
    @Transient
    var isNew = false

    /** The key of this project's conversion status: its file on the device, else its id (see ConvertFiles.startConversion). */
    val statusKey: String get() = filePath ?: id

    /** Editable, and its layout editable, unless the backend says otherwise. */
    fun isEditable(): Boolean = isEditableValue != false

    fun isLayoutEditable(): Boolean = isLayoutEditableValue != false

    fun isPremium(): Boolean = isPremiumValue == true

    /** Null when the backend did not say whether the design can be printed. */
    fun isPrintable(): Boolean? = isPrintableValue

    fun setPrintable(printable: Boolean) { isPrintableValue = printable }

    fun isReadOnly(): Boolean = isReadOnlyValue == true

    fun isPublished(): Boolean = isPublishedValue == true

    fun templateId(): Long? = templateIdValue

    /** The id of the list it is cached in: its folder's. */
    fun cacheId(): Long? = folderId

    /** The format of [formatKey] among the formats loaded; null when none is. */
    fun layoutFormat(): LayoutFormat? = formatKey?.let { key -> com.dorderio.app.Dorderio.formatsRepository.getFormats().firstOrNull { it.formatKey() == key } }

    /** The id that the backend's designs paths take: the numeric id, else the encoded one. */
    fun designId(): String = numericId?.toString() ?: id

    /** What the editor is opened on for this design (RedirectTarget.OPEN_EDITOR). */
    fun editorLink(): String = designId()

    /** A project that has no backend id yet lives on this device only. */
    val isLocal: Boolean get() = encodedIdValue.isNullOrEmpty() && numericId == null

    /** Lives on this device only (no backend id): its pages open without asking the backend (cellPagesPress). */
    val isLocalOnly: Boolean get() = isLocal

    /** Not saved on the server: its images are kept out of the caches. */
    val isTemporary: Boolean get() = isLocal

    /**
     * Asks the server for [page]'s image at [desiredSize] (page [pageNumber], 1-based) and, once it
     * is there or it failed, posts cmdOnTheFlyJpegIsNowThere; runs while [context] lives if it has
     * a lifecycle.
     */
    fun requestPreview(context: Context, pageNumber: Int, page: ProjectPage, desiredSize: String) {
        val url = page.getUrlForSize(desiredSize)
        previewRequest = ((context as? LifecycleOwner)?.lifecycleScope ?: GlobalScope).launch {
            pingAndNotifyForProjectPage(url, this@Project, page, desiredSize, pageNumber)
        }
    }

    /** The wait for the preview asked for last, while it runs. */
    @Transient
    private var previewRequest: Job? = null

    /** The project's PDF as a viewer keeps it open while showing it; null when none holds it open. */
    @Transient
    var pdfDocument: com.dorderio.app.utilities.MergedPdf? = null

    /** Stops waiting for the preview asked for last: the row that showed it is recycled. */
    fun releasePreview() {
        previewRequest?.cancel()
        previewRequest = null
    }

    /** The print product the design is made for, if any. */
    @SerializedName("print_product")
    var printProduct: PrintProduct? = null

    @SerializedName("thumbnail")
    var thumbnail: String? = null

    /** The preview changes on the server (it is being generated), so it is not kept in the caches. */
    @Transient
    var skipPreviewCache = false

    val transitionName: String get() = "project_$id"

    /** A PDF kept on this device, and whether it is also on the backend. */
    val isOffline: Boolean get() = filePath != null
    val isUploaded: Boolean get() = !isLocal
    /** A PDF kept on the device or on the backend, so the lists can say where. */
    val isSynced: Boolean get() = (isPdf || isRawPdf) && (isOffline || isUploaded)
    val isOwn: Boolean get() = ownerId == null || ownerId.toString() == com.dorderio.app.utilities.currentUserId

    /** The thumbnail at [size] (a path part such as "/344/"), as the pages' URLs are sized; as given without one. */
    fun thumbnailUrl(size: String? = null): String = thumbnail?.let { size?.let(it::replaceSizeInUrl) ?: it }.orEmpty()

    val isLocalFile: Boolean get() = filePath?.let { File(it).exists() } == true

    fun localFilePath(): String = filePath.orEmpty()

    /** Where the server keeps this PDF; empty when it has none. */
    fun fileUrl(): String = pdfUrl.orEmpty()

    /** The file type the design is made as ("mp4", "gif", ...), null when it has none of its own. */
    fun extension(): String? = extensionValue

    /** The design is made as a video (or animated) file. */
    fun isVideoProject(): Boolean = extension() in com.dorderio.app.utilities.Constants.extensionsByType.values

    fun changeExtension(extension: String) {
        extensionValue = extension
    }

    fun hasWidth(): Boolean = widthValue != null

    fun hasHeight(): Boolean = heightValue != null

    fun changeSize(size: Size) {
        widthValue = size.width
        heightValue = size.height
    }

    /** The sizes a design of its file type starts from: the first preset of [Constants.sizesByExtension], else a square. */
    fun defaultSizes(): VideoProject.ProjectSizes =
        (Constants.sizesByExtension[extension()]?.firstOrNull() ?: Size(1080, 1080)).let { VideoProject.ProjectSizes(it, it) }

    /** The size set on the design, its default where none is. */
    fun currentSize(): Size = defaultSizes().fallback.let { Size(widthValue ?: it.width, heightValue ?: it.height) }

    /** The preset of its file type the design has, or null for a size of the user's own. */
    fun presetSize(): Size? = Constants.sizesByExtension[extension()]?.firstOrNull { hasWidth() && hasHeight() && it == currentSize() }

    /** The design's pages as JSON ("[]" for a design without content). */
    fun contentJson(): String = gson.toJson(pagesValue ?: emptyList<ProjectPage>())

    fun projectId(): String = id

    /**
     * Stores the size and file type on the backend; with [notify], screens hear of the change
     * ("cmdProjectUpdated"). No offer is made for the change here ([skipGenerateOffer]).
     */
    @Suppress("UNUSED_PARAMETER")
    fun save(notify: Boolean = true, skipGenerateOffer: Boolean = false) {
        updateCachedProject(this)
        if (isLocal) return
        val body = JSONObject().put("width", widthValue).put("height", heightValue).put("extension", extensionValue)
        FirestarterK<JSONObject>(
            endpoint = "brand/companies/%s/designs/%s".format(companyId?.toString() ?: getActiveCompanyIdBase(), designId()),
            params = body.toRequestBody(),
            method = MethodType.PATCH
        ) { response ->
            if (notify && response.status == 200)
                Event("cmdProjectUpdated", project = this).send()
        }
    }

    fun toJson(): String = gson.toJson(this)

    fun toJsonString(): String = toJson()

    /** The project as the JSON an intent extra carries. */
    fun serialize(): String = toJsonString()

    override fun equals(other: Any?): Boolean = other is Project && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "Project(id = $id, title = $title)"

    /** A design on the backend whose pages have not been read yet. */
    fun needsFetching(): Boolean = !isLocal && pageCount == 0

    /**
     * Reads the design and its pages from the backend (business/projects/{id}/pages), or a PDF on
     * the device from its file ([com.dorderio.dynamic.fillPages], [downloadIfMissing]), and hands
     * the result to [callback] on the main thread; null when either can't be read.
     */
    fun fetch(activity: android.app.Activity, downloadIfMissing: Boolean = false, callback: (Project?) -> Unit) {
        if (isOffline) return com.dorderio.dynamic.fillPages(activity, this, downloadIfMissing, callback)
        val id = designId()
        val scope = (activity as? LifecycleOwner)?.lifecycleScope ?: return callback(null)
        scope.launch {
            val fetched = com.dorderio.app.Dorderio.designRepository.getProject(id)
            val pages = com.dorderio.app.Dorderio.repository.execute<org.json.JSONArray>("business/projects/$id/pages")
            callback(fetched?.takeIf { pages.success }?.apply {
                this.pages = gson.fromJson(pages.data.toString(), Array<ProjectPage>::class.java).toMutableList()
            })
        }
    }

    /** The design's PDF while a screen holds it open. */
    @Transient
    var openedPdf: com.dorderio.app.utilities.MergedPdf? = null

    /** A page of another size than the first (a cover or an insert). */
    fun isSpecialPage(position: Int): Boolean {
        val first = pages.firstOrNull() ?: return false
        val page = pages.getOrNull(position) ?: return false
        return position > 0 && page.width > 0.0 && (page.width != first.width || page.height != first.height)
    }

    /** The label of page [position]: its number. */
    fun pageLabel(position: Int): String = (position + 1).toString()

    companion object {
        /** The PDF of [project] opens: its file is there and, when locked, with the password stored for its path. */
        suspend fun canAccessPdf(project: Project, activity: com.dorderio.core.activity.ToolbarActivity, userPrefs: SharedPreferences): Boolean =
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val file = File(project.localFilePath())
                val password = userPrefs.getString("prefsKeyPdfPasswordForPath_${file.path}", null)?.let { com.dorderio.core.util.CryptoUtils.decrypt(it) }.orEmpty()
                file.exists() && runCatching {
                    com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(activity.applicationContext)
                    com.tom_roush.pdfbox.pdmodel.PDDocument.load(file, password).close()
                }.isSuccess
            }

        /** The PDF project of My PDFs' entry [url]: at the file and under the name stored for it. */
        fun load(url: String, userPrefs: SharedPreferences): Project {
            val filePath = userPrefs.getString("prefsKeyPdfFilePathForUrl_$url", url)!!
            return createProject(url, userPrefs, userPrefs.getString("prefsKeyNameForUrl_$url", null) ?: File(filePath).name, filePath)
        }

        /** The project's PDF was opened in the viewer: logged. */
        fun trackOpened(context: Context?, project: Project) {
            Analytics.track("Opened PDF", EventParams.of("pages", project.pageCount()))
        }

        /** The project's PDF had its restrictions removed: logged, and the screens showing it update. */
        fun onUnlocked(context: Context?, project: Project) {
            Analytics.track("Unlocked PDF", EventParams.of("pages", project.pageCount()))
            Event("cmdUpdateProject", project = project).post()
        }

        /** Folder of the rendered page SVGs, one file per page id. */
        val svgFolder: File
            get() = File(appContext.cacheDir, "projectSvgs").apply { mkdirs() }

        fun fromJson(json: String): Project? = gson.fromJson(json, Project::class.java)

        fun toJsonList(projects: List<Project>): String = gson.toJson(projects)

        /** The projects of a JSON list, or null for a missing or unreadable list. */
        fun fromJsonList(json: String?): List<Project>? =
            json?.let { runCatching { gson.fromJson<List<Project>>(it, ProjectListTypeToken1().type) }.getOrNull() }

        /**
         * A project for a PDF file on the device, keyed by [path]: named [name], its file at
         * [filePath], the file's link when one was stored for the path, and [originalPath]
         * remembered for the path.
         */
        fun createFromFile(path: String, userPrefs: SharedPreferences, name: String, filePath: String, originalPath: String?): Project {
            if (originalPath != null)
                userPrefs.edit().putString("prefsKeyOriginalPathForPath_$path", originalPath).apply()
            return Project().apply {
                id = path
                this.name = name
                this.filePath = filePath
                isPdf = true
                isRawPdf = true
                pdfUrl = userPrefs.getString("prefsKeyUrlForPath_$path", null)?.ifEmpty { null }
            }
        }

        /** [createFromFile] for a PDF filed in folder [folderId] (null or 0: at the top level). */
        fun createProject(path: String, userPrefs: SharedPreferences, name: String = File(path).name, filePath: String = path, originalPath: String? = null, folderId: Long? = null): Project =
            createFromFile(path, userPrefs, name, filePath, originalPath).apply { this.folderId = folderId }

        /** The cached project with this id, or a new local project under that id. */
        fun forId(id: String): Project = getCachedProject(id) ?: Project().apply { this.id = id }

        /** [load] named [name] (else as stored for [url]), [originalPath] remembered, filed in [folderId]. */
        fun fromUrl(url: String, userPrefs: SharedPreferences, name: String? = null, originalPath: String = "", folderId: Long? = null): Project {
            val filePath = userPrefs.getString("prefsKeyPdfFilePathForUrl_$url", url)!!
            val storedName = name ?: userPrefs.getString("prefsKeyNameForUrl_$url", null) ?: File(filePath).name
            return createProject(url, userPrefs, storedName, filePath, originalPath.ifEmpty { null }, folderId)
        }
    }

    /** The editor's page changes still being sent (a page deletion counts one until the editor reports it). */
    @Transient
    var pendingUploads = 0
}
