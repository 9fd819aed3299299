/*
 * Shows the fields of one MLS result, passed in as a JSON argument, as a static list of text
 * elements the user can pick in the editor. getCache turns each JSON key that matches a company
 * "feed" text into an EditorElement labelled with that text's name and holding the field's value,
 * with price fields formatted by the record's currency. headerViewCount reports one header only
 * when a result was given. A click closes the pull-out, then either sends a text-change event or
 * defers to the base picker, depending on a flag read in onCreate.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.MlsResult
import com.dorderio.app.fragments.library.closePullOut
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.currencyFormat
import com.dorderio.app.utilities.formatUsd
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.backgroundColor
import com.dorderio.core.util.applyBackgroundColor
import com.dorderio.core.util.getJsonExtra
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class MlsTextPicker : ElementPicker() {

    override val screen: Screen = Screen.MLS_TEXT_PICKER

    /**
     * Set in onCreate from the "item" argument; view type -2 dereferences it with !!, so that type
     * needs a result.
     */
    private var mlsResult: MlsResult? = null

    /**
     * True only when the arguments exist and hold true for "argEditorReplaceText"; the == true
     * comparison turns missing arguments into false.
     */
    private var replaceText = false

    override val hasCategories: Boolean
        get() = false

    override val layoutId: Int
        get() = R.layout.fragment_static_list

    override fun getItemLayoutId(viewType: Int): Int {
        return when (viewType) {
            -2 -> R.layout.item_mls_result_selected
            else -> R.layout.item_text_with_label
        }
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<MediaItem> {
        return when (viewType) {
            -2 -> MlsResultViewHolder(this, v, mlsResult!!)
            else -> TextViewHolder(v)
        }
    }

    inner class TextViewHolder(v: View) : ItemViewHolder(v) {
        private val tvText by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvText) }
        private val tvLabel by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvLabel) }

        override fun bindItem(position: Int, item: MediaItem) {
            item as EditorElement
            tvText.text = item.text
            // mediaId holds the feed text's name, set in getCache.
            tvLabel.text = item.mediaId
        }
    }

    /**
     * Every position reports type 0, which maps to the text-with-label layout and TextViewHolder.
     */
    override fun getItemViewType(position: Int) = 0

    override fun onRefreshed() {
        // Do nothing
    }

    override fun onRefreshEmpty() {
        // Do nothing
    }

    override fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement> {
        return emptyList()
    }

    override fun onItemClicked(item: MediaItem, v: View, position: Int) {
        toolbarActivity?.closePullOut(true)

        // In replace mode the chosen element's text is sent as "cmdTextChanged"; otherwise the
        // base class handles the click.
        if (replaceText)
            Event("cmdTextChanged", (item as EditorElement).text, autoFinish = true).send()
        else
            super.onItemClicked(item, v, position)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        view?.applyBackgroundColor(backgroundColor(this))
    }

    override val headerViewCount: Int
        get() = if (mlsResult == null) 0 else 1

    /**
     * The empty view also requires that getCache yields nothing, for example when no JSON key
     * matches a feed text.
     */
    override val showEmptyView: Boolean
        get() = super.showEmptyView && getCache().isEmpty()

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mlsResult = arguments?.getJsonExtra<MlsResult>("item")
        replaceText = arguments?.getBoolean("argEditorReplaceText") == true
    }

    override fun getCache(): List<MediaItem> {
        val jo = mlsResult?.json

        return if (jo != null) {
            // Takes the value of the first key whose name contains "currency", in the JSON
            // object's key order.
            val currency = jo.keys().asSequence().firstOrNull { it.contains("currency") }?.let { jo.getString(it) }

            // Keys are dropped when no feed text matches, including when the company texts or
            // their "feed" list are null.
            jo.keys().asSequence().mapNotNull { key ->
                // The "feed" texts are the MLS fields: each text is a field key, its name the label.
                val item = Cache.companyTexts?.get("feed")?.firstOrNull {
                    it.content == key
                } ?: return@mapNotNull null

                val element = EditorElement("BODY", ElementType.text).apply {
                    mediaId = item.name
                }

                // Only keys containing "price" are read as doubles; others become an Int's decimal
                // string or else getString's value.
                val text = key.let {
                    when {
                        it.contains("price") -> jo.optDouble(it)
                        else -> null
                    }
                }?.let {
                    when {
                        // optDouble gives NaN for non-numeric values, so "list_price": "call" with
                        // currency "USD" yields "call USD".
                        it.isNaN() -> if (currency != null) "${jo.getString(key)} $currency" else jo.getString(key)
                        // "usd" and "us$" match in any case, "$" only exactly; other codes use
                        // currencyFormat, and no currency falls back to Iab.formatPrice.
                        currency != null && (currency.equals("usd", true) || currency.equals("us$", true) || currency == "$") -> formatUsd(it)
                        currency != null -> currencyFormat(currency).format(it)
                        else -> Iab.formatPrice(it)
                    }
                } ?: (jo.opt(key) as? Int)?.toString()
                ?: jo.getString(key)

                element.text = text

                element
            }.toList()
        } else {
            // With no result, the base cache is used, with null treated as an empty list.
            super.getCache().orEmpty()
        }
    }
}
