/*
 * Lists editor shapes grouped by category. Shape path data comes either from a bundled JSON asset
 * or, when the argDelegateShapeRequests argument is set, from sent commands answered by
 * cmdGotShapeCategories and cmdProcessShapes events. fetchItems records which category was
 * requested, tries the shared Cache and then requests data. parseElements turns each path into an
 * EditorElement with a generated SVG preview, and showShapes caches the result and fills the list.
 * With no category selected, the list pages one category at a time, and requestedCategoryNumber is
 * both the page number and the index into DEFAULT_CATEGORIES, one below the matching entry in
 * categories.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.model.paging
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.sendCommand
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.core.base.resourceId
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.humanReadable
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.logDebug
import com.dorderio.pdf.R

import org.json.JSONArray
import org.json.JSONObject

import com.dorderio.core.R as LibraryR

class ShapePicker : ElementPicker() {
    override val screen: Screen = Screen.SHAPE_PICKER

    override val categoriesContentDescription: String = elementPicker.dropDown.shapeCategory.INSTANCE.key

    /**
     * Set once in onCreate; chooses between event commands and local asset loading, for both
     * categories and shapes.
     */
    private var delegateShapeRequests = false
    /**
     * Category selected when the last request started; a response is dropped once the selection
     * differs from it.
     */
    private var requestedCategory = ""
    /**
     * Zero-based index into DEFAULT_CATEGORIES and current page number; -1 until the first fetch.
     */
    private var requestedCategoryNumber = -1

    override val emptyViewTextId: Int
        get() = if (isSignedIn)
            LibraryR.string.no_results
        else
            R.string.sign_in_to_gain_completely_free_access_to_hundreds_of_customizable_shapes

    override val paginated: Boolean
        get() = isSignedInIfRequired() && selectedCategory.isEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or key leaves delegation off.
        delegateShapeRequests = arguments?.getBoolean("argDelegateShapeRequests") == true
    }

    override fun initializeViews(savedInstanceState: Bundle?) {
        super.initializeViews(savedInstanceState)
        elementPicker.shapeList.INSTANCE.set(recyclerView)
    }

    override fun fetchCategories() {
        if (delegateShapeRequests) {
            sendCommand("cmdRequestShapeCategories")
        } else {
            val names = mutableListOf<String>()
            DEFAULT_CATEGORIES.forEach { category ->
                // Use the localized category name when there is one
                val resId = resourceId("shapes_$category", "string")
                // resourceId gives 0 when no string resource exists, so the raw category name is
                // made readable instead.
                names.add(if (resId != 0) stringOf(resId) else humanReadable(category))
            }
            updateCategories(names)
        }
    }

    override fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement> =
        (0 until jaData.length()).map { jaData.getJSONObject(it) }.mapIndexed { i, joShape ->
            val shapeSize = when {
                // Size comes from the shape itself, then from the response object, and otherwise
                // defaults to 300.
                joShape.has("size") -> joShape.getDouble("size").toFloat()
                joResult == null || !joResult.has("size") -> 300f
                else -> joResult.getDouble("size").toFloat()
            }
            // Leave a margin of 5% of the shape size around the path
            val padding = shapeSize / 20f
            // Example: size 300 gives padding 15, a 330-unit view box and stroke width 3, leaving
            // a 15-unit margin on every side of the path.
            val viewBoxSize = 2f * padding + shapeSize
            val viewBox = "0 0 $viewBoxSize $viewBoxSize"
            val strokeWidth = shapeSize / 100f
            val path = joShape.getString("path")
            val svg = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='100' viewBox='" + viewBox + "'>" +
                "<path transform='translate(" + padding + ", " + padding +
                ")' fill='#F0EEFC' stroke='#6659E3' stroke-width='" + strokeWidth + "' stroke-dasharray='none' d='" +
                path + "'></path>" + "</svg>"
            logDebug("svg2: $svg")
            // Ids are the position in this response, so they restart at 0 for each response.
            val element = EditorElement(i.toString(), ElementType.shape)
            element.svgString = svg
            element.svgPath = path
            element.fillColor = "#F0EEFC"
            element.strokeColor = "#6659E3"
            element.strokeWidth = strokeWidth
            element.size = Size(shapeSize, shapeSize)
            element
        }

    private fun showShapes(shapes: MutableList<MediaItem>, fromCache: Boolean = false) {
        if (fromCache && selectedCategory.isNotEmpty()) {
            setItems(shapes)
        } else if (shapes.isEmpty() && selectedCategory.isNotEmpty()) {
            showEmpty()
        } else if (shapes.isNotEmpty() && selectedCategory.isNotEmpty()) {
            // A filtered category replaces its list under this picker's own cache key.
            Cache.lists[instanceKey] = shapes
            markCached()
            setItems(shapes)
        } else if (shapes.isNotEmpty()) {
            if (!fromCache) {
                // A fresh first page invalidates the shapes cached per category
                if (requestedCategoryNumber == 0)
                    // A page-0 load that did not come from cache drops every per-category entry,
                    // so those pages are fetched again.
                    categories.forEach { category -> Cache.lists.remove(screen.name + "_" + category) }

                // The page is also stored under the key of its own entry in categories, which
                // fetchItems checks before requesting it again.
                categories.getOrNull(requestedCategoryNumber + 1)?.let { nextCategory ->
                    val cacheKey = screen.name + "_" + nextCategory
                    Cache.lists[cacheKey] = shapes
                    markCached(cacheKey)
                }
            }

            paging(this).page = requestedCategoryNumber
            // With 14 entries in categories, lastIndex - 1 is 12, so paging stops after page 12,
            // the last of the 13 defaults.
            paging(this).hasMore = requestedCategoryNumber < categories.lastIndex - 1

            if (requestedCategoryNumber == 0) {
                // Copied so that later addAll calls grow only the combined list, not the
                // per-category list stored above.
                Cache.lists[instanceKey] = shapes.toMutableList()
                markCached()
                setItems(shapes)
            } else {
                Cache.lists[instanceKey]?.addAll(shapes)
                addItems(shapes)
            }
        }
        // Runs on every path, including the unfiltered empty case that shows nothing.
        finishRefresh()
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        when (event.command) {
            "cmdProcessShapes" -> {
                // Delegated responses carry no category, so one that arrives after the selection
                // changed is ignored.
                if (requestedCategory == selectedCategory) {
                    showShapes(parseElements(event.data as JSONArray).toMutableList())
                }
            }
            "cmdGotShapeCategories" -> {
                @Suppress("UNCHECKED_CAST")
                val categories = event.data as MutableList<String>
                updateCategories(categories)
            }
        }
    }

    override fun fetchItems(refresh: Boolean) {
        super.fetchItems(refresh)

        requestedCategory = selectedCategory
        // Because of the offset of one, the first entry of categories, or a name that is not
        // found, yields a negative number and falls through to paging.
        requestedCategoryNumber = categories.indexOf(selectedCategory) - 1

        if (requestedCategoryNumber < 0) {
            selectCategory("")
            // A refresh restarts at page 0; otherwise the page after the last one shown is loaded.
            requestedCategoryNumber = if (refresh) 0 else paging(this).page + 1
        }

        // Loading more in the unfiltered view reuses a cached category page and skips the request.
        if (!refresh && selectedCategory.isEmpty() && categories.isNotEmpty()) {
            val cacheKey = screen.name + "_" + categories.getOrNull(requestedCategoryNumber + 1)
            val shapes = Cache.lists[cacheKey]

            if (shapes != null && shapes.isNotEmpty()) {
                showShapes(shapes, true)
                return
            }
        }

        if (delegateShapeRequests) {
            // The answer comes back as cmdProcessShapes and is handled in onEventMainThread.
            Event("cmdRequestShapes", requestedCategoryNumber).send()
        } else {
            // Loads the file named by the DEFAULT_CATEGORIES entry, so the number must lie within
            // that list's bounds here.
            FirestarterK<JSONObject>(
                lifecycleScope,
                "assets/js/editor/modules/shapelib/" + DEFAULT_CATEGORIES[requestedCategoryNumber] + ".json"
            ) { response ->
                // Ignore responses for a category that is no longer selected
                if (requestedCategory == selectedCategory && isAlive(this@ShapePicker)) {
                    val json = response.result
                    // A missing result, or one without data, shows the error toast only while the
                    // picker is on screen, then the empty view.
                    if (json != null && json.has("data")) {
                        val jaData = json.getJSONArray("data")
                        showShapes(parseElements(jaData, json).toMutableList())
                    } else {
                        if (isOnScreen)
                            showErrorToast(this@ShapePicker)
                        showEmpty()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The order sets the page order of the unfiltered view and names both the asset files and
         * the shapes_ string resources.
         */
        private val DEFAULT_CATEGORIES = listOf(
            "basic",
            "animal",
            "arrow",
            "dialog_balloon",
            "electronics",
            "flowchart",
            "game",
            "math",
            "misc",
            "music",
            "object",
            "symbol",
            "web"
        )
    }
}
