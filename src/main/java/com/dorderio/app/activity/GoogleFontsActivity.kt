package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.network.Repository
import com.dorderio.app.network.loadGoogleFonts
import com.dorderio.app.utilities.Fonts
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.inflate
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.android.material.snackbar.Snackbar

/**
 * The Google fonts (Fonts.GOOGLE, which loadGoogleFonts fills from the server's list) to add to the
 * brand kit of "argBrandKitContext" (an ordinal; the library's by default) or to take out of it: each
 * family shows in its own typeface, its switch on while the kit has all of its styles
 * (checkFontsAgainstBrandKit).
 */
class GoogleFontsActivity : ToolbarActivity() {
    override val layoutId: Int get() = R.layout.activity_google_fonts

    val brandKitContext: BrandKitContext
        get() = BrandKitContext.values().getOrNull(intent.getIntExtra("argBrandKitContext", -1)) ?: BrandKitContext.libraryDefault()

    val repository: Repository get() = Dorderio.repository

    val fontsAdapter by lazy(LazyThreadSafetyMode.NONE) { FontsAdapter(this) }

    override fun onCreateView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rvFonts).apply {
            layoutManager = LinearLayoutManager(this@GoogleFontsActivity)
            adapter = fontsAdapter
        }
        lifecycleScope.launchSafely { load() }
    }

    /** Loads the Google fonts and the brand kit's fonts, then lists the families, those in the kit switched on. */
    private suspend fun load() {
        showProgress()
        val loaded = repository.loadGoogleFonts() &&
            repository.fetchBrandKitAssets(brandKitContext, BrandKitAssetType.FONT, this) is NetworkResult.Success
        hideProgress()
        if (!loaded) {
            toast(R.string.could_not_access_your_brand_kit)
            return
        }
        checkFontsAgainstBrandKit(Fonts.GOOGLE, brandKitContext)
        fontsAdapter.fonts = Fonts.GOOGLE.toList()
        fontsAdapter.notifyDataSetChanged()
    }

    /** The user turned [item]'s switch: all its styles go into the brand kit, or its font comes out of it. */
    fun onFontToggled(holder: ViewHolder, button: CompoundButton, item: GoogleFontFamily, checked: Boolean) {
        showProgress()
        if (checked)
            Fonts.addFontToBrandKit(this, brandKitContext, item.familyName, item.files.toList(), callback = FontHandler(this, holder, button))
        else {
            val fonts = brandKitContext.brandKitFonts ?: mutableListOf()
            val font = fonts.firstOrNull { it.familyName == item.familyName }
            if (font == null) {
                hideProgress()
                return
            }
            lifecycleScope.launchSafely { removeFont(font, holder, button, item, fonts) }
        }
    }

    /** A message over the list that stays until its [actionText] is tapped. */
    fun showSnackbar(text: String, duration: Int, textColor: Int, actionText: String) =
        Snackbar.make(findViewById(android.R.id.content), text, duration).setTextColor(textColor).also { snackbar ->
            snackbar.setAction(actionText) { snackbar.dismiss() }
        }.show()

    class ViewHolder(view: View, private val activity: GoogleFontsActivity) : RecyclerView.ViewHolder(view) {
        val fontFamilyText: TextView = view.findViewById(R.id.tvFontFamily)
        val progressBar: ProgressBar = view.findViewById(R.id.pbFont)
        private val switch: CompoundButton = view.findViewById(R.id.swFont)

        /** The row the holder shows now; a typeface that arrives for another row is dropped. */
        var bindingPosition = RecyclerView.NO_POSITION

        /** The switch is being set back by the code, not by the user: its next change is let be. */
        private var busy = false

        fun setBusy(busy: Boolean) {
            this.busy = busy
        }

        fun bind(item: GoogleFontFamily, position: Int) {
            bindingPosition = position
            fontFamilyText.text = item.familyName
            fontFamilyText.typeface = null
            progressBar.visibility = View.VISIBLE
            Fonts.loadTypeface(activity, item, callback = TypefaceBinder(this, position))
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = item.isComplete(activity.brandKitContext) == true
            switch.setOnCheckedChangeListener { button, checked ->
                if (busy) busy = false
                else activity.onFontToggled(this, button, item, checked)
            }
        }
    }

    class FontsAdapter(private val activity: GoogleFontsActivity) : RecyclerView.Adapter<ViewHolder>() {
        var fonts: List<GoogleFontFamily> = emptyList()

        val brandKitContext: BrandKitContext get() = activity.brandKitContext

        override fun getItemCount() = fonts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.item_google_font), activity)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(fonts[position], position)
    }
}

/** Marks [this] family in or out of [adapter]'s brand kit and redraws its row. */
internal fun FontFamily.setChecked(adapter: GoogleFontsActivity.FontsAdapter, checked: Boolean) {
    (this as? GoogleFontFamily)?.setComplete(adapter.brandKitContext, checked)
    adapter.fonts.indexOf(this).takeIf { it > -1 }?.let { adapter.notifyItemChanged(it) }
}

/** The fonts to keep as the brand kit's loaded ones after a change: [fonts] as the list has them. */
internal fun BrandKitContext.itemsForCache(fonts: List<BrandKitFont>): MutableList<BrandKitFont> = fonts.toMutableList()
