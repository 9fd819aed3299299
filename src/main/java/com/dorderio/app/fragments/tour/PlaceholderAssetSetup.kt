package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import de.greenrobot.event.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * A step of the brand set-up that fills brand kit placeholders with assets. Each of [keys] pairs a
 * placeholder key with the view group that shows its value (only [enabledKeys], when given, are
 * shown). Tapping a group opens the picker for that key ([activeKey]); the item picked is stored in
 * the brand kit, added first if it is new, and kept under the key as a "contents" entry that points
 * at it.
 */
abstract class PlaceholderAssetSetup<T : BrandKitItem>(
    private val enabledKeys: List<String>?,
    vararg keys: Pair<String, Int>
) : TourStepDialog() {
    private val keys = keys.toList()

    val brandKitContext: BrandKitContext = BrandKitContext.libraryDefault()

    /** The placeholder being edited: the one whose group was tapped last. */
    var activeKey: String = keys.first().first

    /** The values shown, by placeholder key, and the ids of the contents entries that hold them. */
    private val values = mutableMapOf<String, T?>()
    private val contentIds = mutableMapOf<String, Long>()

    val progressContainer: View?
        get() = view?.findViewById(R.id.flProgress)

    val progressBar: ProgressBar?
        get() = view?.findViewById(R.id.progressBarUpload)

    fun progressView(): View? = view?.findViewById(R.id.progressMain)

    /** Opens the picker for [key], whose value is [currentValue]. */
    protected abstract fun ViewGroup.launchPhotoPicker(key: String, currentValue: T?)

    /** Shows [value] (null: none yet) in the group of [key]. */
    protected abstract fun ViewGroup.bindPlaceholderView(key: String, value: T?)

    /** The kind of asset [this] is, as analytics names it. */
    protected abstract fun T.getImageType(): String

    /** Forgets views looked up in an earlier view hierarchy. */
    open fun clearViewCache() = Unit

    fun findGroupFor(key: String): ViewGroup? =
        keys.firstOrNull { it.first == key }?.let { view?.findViewById(it.second) }

    override fun setUpView(savedInstanceState: Bundle?) {
        clearViewCache()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        for ((key, id) in keys) {
            val group = view?.findViewById<ViewGroup>(id) ?: continue
            group.visibility = if (enabledKeys == null || key in enabledKeys) View.VISIBLE else View.GONE
            group.setOnClickListener {
                activeKey = key
                group.launchPhotoPicker(key, values[key])
            }
            group.bindPlaceholderView(key, values[key])
        }

        loadValues()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /** Reads the brand kit's contents and shows the assets they hold under this step's keys. */
    private fun loadValues() {
        FirestarterK<JSONArray>(lifecycleScope, BrandKitAssetType.CONTENT.apiPath(brandKitContext.isCompany)) { response ->
            val contents = response.result ?: return@FirestarterK
            for (i in 0 until contents.length()) {
                val content = contents.optJSONObject(i) ?: continue
                val data = content.optJSONObject("data") ?: continue
                val key = data.optString("type")
                val group = findGroupFor(key) ?: continue
                val resource = data.optJSONObject("library_resource") ?: continue

                @Suppress("UNCHECKED_CAST")
                val value = BrandKitAssetType.fromTypeName(resource.optString("type"))?.toBrandKitItem(resource, false) as? T
                contentIds[key] = content.optLong("id")
                values[key] = value
                group.bindPlaceholderView(key, value)
            }
        }
    }

    /** Stores [item] as the value of [key]: adds it to the brand kit if it has no id yet, then points the key at it. */
    fun setPlaceholderValue(item: T, key: String) {
        val type = BrandKitAssetType.fromTypeName(item.type) ?: return
        progressView()?.let { applyVisibility(View.VISIBLE, it) }

        if (item.id != 0L) {
            storeContent(item, key)
            return
        }

        FirestarterK<JSONObject>(lifecycleScope, type.apiPath(brandKitContext.isCompany), item.toJson().toRequestBody()) { response ->
            @Suppress("UNCHECKED_CAST")
            val added = response.result?.let { type.toBrandKitItem(it, false) as? T }
            if (added != null)
                storeContent(added, key)
            else
                showInsertError()
        }
    }

    private fun storeContent(item: T, key: String) {
        val contentId = contentIds[key]
        val content = JSONObject()
            .put("type", BrandKitAssetType.CONTENT.toString())
            .put("data", JSONObject().put("name", key).put("type", key).put("library_resource", item.id))

        FirestarterK<JSONObject>(
            lifecycleScope,
            BrandKitAssetType.CONTENT.apiPath(brandKitContext.isCompany) + (contentId?.let { "/$it" } ?: ""),
            content.toRequestBody(),
            method = if (contentId != null) MethodType.PATCH else MethodType.POST
        ) { response ->
            val stored = response.result
            if (stored == null)
                showInsertError()
            else if (contentId == null) {
                // A new contents entry: put into its group and the cached contents.
                progressView()?.let { applyVisibility(View.GONE, it) }
                val added = BrandKitContent(stored).apply {
                    contentKey = key
                    contentType = BrandKitAssetType.fromTypeName(item.type)
                    element = item
                }
                PlaceholderAssetSetupAddCallback(this, added, added).invoke(item)
            } else
                findGroupFor(key)?.let { PlaceholderAssetSetupUpdateCallback(this, it, key).invoke(item) }
        }
    }

    fun placeholderView(): View? = progressView()

    /** Shows [item] as the value of [key] in [group]; null when it is no value of this step. */
    fun insertIntoGroup(group: ViewGroup, key: String, item: BrandKitItem?): T? {
        @Suppress("UNCHECKED_CAST")
        val value = item as? T ?: return null
        values[key] = value
        group.bindPlaceholderView(key, value)
        return value
    }

    /** Records [content], just stored, as the entry of its key. */
    fun onContentInserted(content: BrandKitContent) {
        contentIds[content.contentKey] = content.id
        values[content.contentKey]?.let { Analytics.track("Set up placeholder", mapOf("key" to content.contentKey, "type" to it.getImageType())) }
    }

    /** Shows [item], the new value of [key], in [view]. */
    fun updateGroupItem(view: View, key: String, added: BrandKitItem?) {
        @Suppress("UNCHECKED_CAST")
        val item = added as? T ?: return showInsertError()
        (view as? ViewGroup)?.bindPlaceholderView(key, item)
        Analytics.track("Set up placeholder", mapOf("key" to key, "type" to item.getImageType()))
    }

    fun showInsertError() {
        progressView()?.let { applyVisibility(View.GONE, it) }
        toast(getString(R.string.something_went_wrong))
    }
}
