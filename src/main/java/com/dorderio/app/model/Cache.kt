package com.dorderio.app.model

import com.dorderio.app.utilities.getPdfFolder
import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.permissionsMap
import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The app's in-memory cache of what it loaded, keyed by data key (screen, company, folder, ...).
 * Projects, server responses and putCache values are also written to files under the app's cache
 * folder, so they can be read back after a restart.
 */
object Cache {
    /** The stock media of each marketplace search, by its data key. */
    val cachedMedia: MutableMap<String, List<Media>> = HashMap()

    /** The address search's suggestions by language, country and query ("en_US_main st"). */
    val addressSuggestions: MutableMap<String, List<AddressSuggestion>> = HashMap()

    /** The brand kit assets each licensed stock item became, by its licence id. */
    private val licenses: MutableMap<String, List<BrandKitItem>> = HashMap()

    fun licenses(): MutableMap<String, List<BrandKitItem>> = licenses

    /** The onboarding step waiting to be shown, if any: the session start asks for no permission then. */
    @Volatile var pendingOnboarding: String? = null

    /** Projects by id. */
    val projectsById: MutableMap<String, Project> = HashMap()

    /** Project lists by data key (a screen's or folder's list). */
    val projects: MutableMap<String, MutableList<Project>> = HashMap()

    /** Folder lists by data key ("Folder_<screen>_<company>_<parent id>" for a folder's sub-folders). */
    val folders: MutableMap<String, MutableList<Folder>> = HashMap()

    /** Editor elements offered by the pickers (stickers, shapes, stock media), by data key. */
    val elements: MutableMap<String, MutableList<MediaItem>> = HashMap()

    val lists: MutableMap<String, MutableList<MediaItem>> = HashMap()

    /** The MLS search results by data key (search type and term). */
    val mlsResults: MutableMap<String, MutableList<MlsResult>> = HashMap()

    /** The workspace's text assets by folder name ("feed": the MLS fields, each text a field key and its name the label). */
    var companyTexts: MutableMap<String, List<BrandKitTextItem>>? = null

    /** What is known of each list beyond its items (its paging, its pending requests), by data key. */
    val listMetadata: MutableMap<String, Any?> = HashMap()

    /** Ends the key of a company's linked workspaces ("<company id><suffix>"). */
    val linkedCompaniesKey = "_linked_companies"

    /** Ends the key of a company's formats ("<company id><suffix>"). */
    fun formatsKeySuffix() = "_formats"

    /** The starts of the cache keys of PDF projects: the paths of their local copies. */
    val pdfCachePrefixes: List<String>
        get() = listOf(com.dorderio.core.base.appContext.getPdfFolder().path)

    /** The collections each stock provider offers (the remote config's "shutterstock" providers), by provider. */
    val providerCollections: MutableMap<String, List<String>> = HashMap()

    /** The marketplace elements an online element picker listed, by data key. */
    val mediaLists: MutableMap<String, MutableList<MediaItem>> = HashMap()

    /** The boards of a social account (the board picker's lists), by data key. */
    val boards: MutableMap<String, MutableList<PostItem.PostStatus>> = HashMap()

    /** The user's file lists by data key. */
    val files: MutableMap<String, MutableList<Any?>> = HashMap()

    val ownedTemplateIds: MutableSet<Long> = LinkedHashSet()

    val unlockedTemplateIds: MutableSet<Long> = LinkedHashSet()

    val templatesByKey: MutableMap<String, Any?> = HashMap()

    /** Server responses (JSON text) by URL. */
    val responses: MutableMap<String, String> = HashMap()

    /** Values given to putCache, by key. */
    val entries: MutableMap<String, Any?> = HashMap()

    /** One-off prices in USD by product, as the server gave them. */
    val oneOffPrices: MutableMap<String, Double> = HashMap()

    /** [oneOffPrices] under the name the credit packs read them by. */
    val prices: MutableMap<String, Double> get() = oneOffPrices

    /** Subscription prices by plan: product to (period to amount). */
    val subscriptionPrices: MutableMap<String, MutableMap<String, MutableMap<String, Double>>> = HashMap()

    /** The unit the format lists filter by; set from the user's "paper_measure_unit". */
    var paperMeasureUnit: UnitFilter? = null
        private set

    /** The top-level business categories. */
    var businessCategories: List<Category> = emptyList()
        private set

    /** The business categories of every level. */
    var allBusinessCategories: List<Category> = emptyList()
        private set

    /** Keeps [categories] as the top level, linking each subcategory to its parent. */
    fun setBusinessCategories(categories: List<Category>) {
        val all = ArrayList<Category>()
        fun collect(category: Category) {
            all += category
            category.subCategories.forEach { it.parent = category; collect(it) }
        }
        categories.forEach(::collect)
        businessCategories = categories
        allBusinessCategories = all
    }

    fun setUnitFilter(filter: UnitFilter) {
        paperMeasureUnit = filter
    }

    /** The app's own ads (apps of the maker, offers): the server config's "ads", placed between list rows by OurAdList. */
    val ourAds: List<InstalledAppInfo>?
        get() = com.dorderio.app.Dorderio.remoteConfig?.optJSONArray("ads")?.let {
            com.dorderio.core.base.gson.fromJson<List<InstalledAppInfo>>(it.toString(), com.dorderio.app.utilities.InstalledAppInfoListTypeToken().type)
        }

    /** The member's permissions in the active company: each permission with its values. */
    var memberPermissions: Map<String, Collection<String>>? = null
        private set

    /** Takes the permissions of a membership: {"name": [values] or value}. */
    fun setPermissions(permissions: JSONObject) {
        memberPermissions = permissions.keys().asSequence().associateWith { key ->
            when (val value = permissions.opt(key)) {
                is JSONArray -> (0 until value.length()).map { value.opt(it).toString() }
                null, JSONObject.NULL -> emptyList()
                else -> listOf(value.toString())
            }
        }
    }

    /** The users fetched, and their details, by user hash. */
    val users: MutableMap<String?, JSONObject> = HashMap()
    val userDetails: MutableMap<String?, JSONArray> = HashMap()

    /** Keeps the user fetched for [hash] in memory and in that user's preferences [prefs]. */
    fun storeUser(user: JSONObject, details: JSONArray, prefs: SharedPreferences, hash: String?) {
        users[hash] = user
        userDetails[hash] = details
        prefs.edit().putString("prefsKeyUser", user.toString()).apply()
    }

    /** The signed-in user's cached details, by detail type; null until they were fetched. */
    fun userDetails(): Map<String, Collection<String>>? = userDetails[currentUserHash]?.permissionsMap("type", "content")

    /** Keeps [content] as the signed-in user's cached detail of [type], in place of the one stored. */
    fun putUserDetail(type: String, content: String) {
        val kept = JSONArray()
        userDetails[currentUserHash]?.let { details ->
            for (i in 0 until details.length())
                details.optJSONObject(i)?.takeIf { it.optString("type") != type }?.let { kept.put(it) }
        }
        userDetails[currentUserHash] = kept.put(JSONObject().put("type", type).put("content", content))
    }

    internal val folder: File
        get() = File(appContext.cacheDir, "dataCache").apply { mkdirs() }

    internal fun fileFor(kind: String, key: String): File =
        File(File(folder, kind).apply { mkdirs() }, Integer.toHexString(key.hashCode()) + "_" + key.length + ".json")

    /** The user's scheduled posts as last read; null until they are read again. */
    var scheduledPosts: MutableList<PostItem>? = null
        private set

    fun setScheduledPosts(posts: MutableList<PostItem>?) {
        scheduledPosts = posts
    }

    /** The signed-in user's profile and workspace, and the workspaces the user belongs to. */
    var currentUser: JSONObject? = null
        private set
    var currentCompany: Company? = null
        private set
    var companies: List<Company>? = null

    fun setCurrentUser(user: JSONObject?) {
        currentUser = user
    }

    fun setCurrentCompany(company: Company?) {
        currentCompany = company
    }

    /** Empties the memory cache; the files stay, so data can be read back. */
    fun clear() {
        companies = null
        currentUser = null
        currentCompany = null
        scheduledPosts = null
        companyTexts = null
        listMetadata.clear()
        cachedMedia.clear()
        licenses.clear()
        projectsById.clear()
        projects.clear()
        folders.clear()
        elements.clear()
        lists.clear()
        ownedTemplateIds.clear()
        unlockedTemplateIds.clear()
        templatesByKey.clear()
        responses.clear()
        entries.clear()
        memberPermissions = null
        users.clear()
        userDetails.clear()
    }

    /** Empties the memory cache and deletes the cache files (sign out). */
    fun reset() {
        clear()
        folder.deleteRecursively()
    }

    fun clearCache() = reset()
}

/**
 * Keeps the project in memory, in the list of its folder and in a file. With notify set,
 * subscribers get a cmdUpdateProject event for it.
 */
fun cacheProject(
    project: Project,
    folderId: Any? = null,
    force: Boolean = false,
    notify: Boolean = false,
    isCacheUpdateOnly: Boolean = false,
    alsoCacheThumbBitmap: Boolean = false,
    notifyListener: Boolean = false
) {
    // An update only refreshes a project that is already cached.
    if (isCacheUpdateOnly && !force && getCachedProject(project.id) == null)
        return
    Cache.projectsById[project.id] = project
    Cache.projects.values.forEach { list ->
        val index = list.indexOfFirst { it.id == project.id }
        if (index >= 0) list[index] = project
    }
    if (folderId != null) {
        val list = Cache.projects.getOrPut("Folder_$folderId") { ArrayList() }
        if (list.none { it.id == project.id }) list.add(0, project)
    }
    Cache.fileFor("projects", project.id).writeText(project.toJson())
    if (notify || notifyListener)
        Event("cmdUpdateProject", project = project).send()
}

@JvmName("cacheProjectFor")
fun Context.cacheProject(project: Project): Unit = cacheProject(project, folderId = null)

fun cacheProject(context: Context?, project: Project): Unit = cacheProject(project)

/** Keeps the project, also in the list of folder [folderId]. */
fun Context.cacheProject(project: Project, folderId: Any?): Unit = cacheProject(project, folderId, false)

fun Context?.cacheProject(project: Project, notifyListeners: Boolean): Unit = cacheProject(project, notifyListener = notifyListeners)

/** Keeps a cached list again under its key, in memory and in its file. */
fun cacheList(key: String, list: List<Any?>) = putCache(key, list)

/** The bookkeeping of the list kept under [key]. */
fun cacheEntry(key: String) = CacheEntry(key)

class CacheEntry(val key: String) {
    /** When the list was loaded; 0 makes it stale: its kept projects and folders go, so it loads again. */
    fun setTimestamp(time: Long) {
        Cache.listMetadata[key] = time
        if (time == 0L) {
            Cache.projects.remove(key)
            Cache.folders.remove(key)
        }
    }
}

fun updateCachedProject(project: Project): Unit = cacheProject(project, isCacheUpdateOnly = true)

@JvmName("updateCachedProjectFor")
fun Context.updateCachedProject(project: Project): Unit = cacheProject(project, isCacheUpdateOnly = true)

/** The cached project with this id, from memory or else from its file. */
fun getCachedProject(id: String): Project? =
    Cache.projectsById[id] ?: Cache.fileFor("projects", id).takeIf { it.exists() }
        ?.let { Project.fromJson(it.readText()) }
        ?.also { Cache.projectsById[id] = it }

/** Keeps a server response for the URL it came from. */
fun cacheJson(url: String, json: JSONObject): Unit = cacheSet(url, json)

fun cacheSet(url: String, json: Any) {
    val text = json.toString()
    Cache.responses[url] = text
    Cache.fileFor("responses", url).writeText(text)
}

/** The response cached for the URL, as JSON text, or null. */
fun cachedResponse(url: String): String? =
    Cache.responses[url] ?: Cache.fileFor("responses", url).takeIf { it.exists() }?.readText()
        ?.also { Cache.responses[url] = it }

/** Keeps [value] under this key, in memory and in its file. */
fun String.saveToCache(value: Any?) = putCache(this, value)

/** Keeps a value under the key, in memory and as JSON in a file. */
fun putCache(key: String, value: Any?) {
    Cache.entries[key] = value
    Cache.fileFor("entries", key).writeText(
        when (value) {
            is JSONObject, is JSONArray -> value.toString()
            else -> gson.toJson(value)
        }
    )
}

/** Drops the project from memory, from every cached list and from its file. */
fun Context.removeProjectFromCache(project: Project) {
    Cache.projectsById.remove(project.id)
    Cache.projects.values.forEach { list -> list.removeAll { it.id == project.id } }
    Cache.fileFor("projects", project.id).delete()
}

fun Context.updateProjectInCache(project: Project): Unit = cacheProject(project)

/** Sets flag [field] of the cached entry of user [id] (3: a follow request of theirs was answered). */
fun updateCacheEntry(id: String, field: Int, value: Boolean) {
    Cache.entries["user_${id}_$field"] = value
}
