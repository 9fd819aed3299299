/*
 * Shows a plain list of font choices and posts the tapped one as an event before closing. The
 * brand kit's fonts are cached on the BrandKitContext. When the context already holds them, the
 * list shows at once; otherwise they are fetched and stored there first. showChoices rebuilds the
 * pairs of row label and value to send, and the adapter shows only the labels, so both keep the
 * same order.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitFontSelection
import com.dorderio.app.model.Event
import com.dorderio.app.model.brandKitFamilies
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Fonts
import org.json.JSONArray

/**
 * Picks a font: a style of a brand kit font family ("argBrandKitContext" names the brand kit), and
 * with "argShowAll" also the families of the font list. The pick is posted as "cmdFontSelected" (a
 * [BrandKitFontSelection], or the listed family itself) with the brand kit context, and the screen
 * closes.
 */
class FontPickerActivity : AppCompatActivity() {
    /**
     * Read from the intent on each access, as an ordinal into the entries, defaulting to
     * libraryDefault's ordinal.
     */
    private val brandKitContext: BrandKitContext
        get() = BrandKitContext.entries[intent.getIntExtra("argBrandKitContext", BrandKitContext.libraryDefault().ordinal)]

    /**
     * Each row's label with the value sent for it, in list order.
     */
    private val choices = mutableListOf<Pair<String, Any>>()
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("text") ?: ""
        list = ListView(this)
        setContentView(list)
        // The position indexes choices directly, which works because the adapter's labels were
        // built from choices in the same order.
        list.setOnItemClickListener { _, _, position, _ ->
            Event("cmdFontSelected", data = choices[position].second, extra = brandKitContext).send()
            finish()
        }

        // Null means not yet loaded; an empty list counts as loaded and is not fetched again.
        if (brandKitContext.brandKitFonts != null)
            showChoices()
        else
            FirestarterK<JSONArray>(lifecycleScope, BrandKitAssetType.FONT.apiPath(brandKitContext.isCompany)) { response ->
                val fonts = response.result
                // With a null result the cache stays null, but the list is still shown. Array
                // entries that are not JSON objects are skipped.
                if (fonts != null)
                    brandKitContext.brandKitFonts = (0 until fonts.length()).mapNotNull { fonts.optJSONObject(it)?.let(::BrandKitFont) }.toMutableList()
                showChoices()
            }
    }

    private fun showChoices() {
        choices.clear()
        brandKitContext.brandKitFamilies?.forEach { family ->
            family.variantUrls.keys.forEach { style ->
                choices += (if (style == "Regular") family.name else "${family.name} $style") to BrandKitFontSelection(family, style)
            }
        }
        if (intent.getBooleanExtra("argShowAll", false))
            // Each listed font is sent as the entry itself rather than a BrandKitFontSelection.
            Fonts.GOOGLE.forEach { choices += it.name to it }

        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, choices.map { it.first })
    }
}
