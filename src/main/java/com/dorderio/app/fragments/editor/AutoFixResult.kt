/*
 * Handles the result of uploading a font family: a non-null font means the upload succeeded, null
 * means it did not. On success it first reports the result, then resolves the family by name.
 * Without expand, it selects a style of that family. With expand, it reloads the picker's cached
 * families off the main work and opens the matching family. Either way, the picker's refresh
 * indicator is stopped at the end.
 */
package com.dorderio.app.fragments.editor

import androidx.lifecycle.lifecycleScope

import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.FontSpec
import com.dorderio.app.model.GoogleFontFamily as UploadableFontFamily
import com.dorderio.app.utilities.toStyleName
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.formatString
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AutoFixResult(private val skippedConfirmation: Boolean, private val picker: FontPicker, private val item: UploadableFontFamily, private val expand: Boolean) : (BrandKitFont?) -> Unit {
    override fun invoke(font: BrandKitFont?) {
        if (font != null) {
            if (skippedConfirmation)
                // With exactly one uploaded file, the message names the family plus its first
                // variant's style name; with more files it names only the family.
                picker.toolbarActivity()?.run { showMessage(formatString(R.string.successfully_uploaded_s, if (item.files.size == 1) "${font.name} ${font.variants.first().name.toStyleName()}" else font.name), Snackbar.LENGTH_LONG, colorOf(R.color.green)) }
            else
                picker.toast(R.string.done)

            // If no family with this name is known, the uploaded item itself is used.
            val family = FontFamily.find(item.name) ?: item

            if (!expand) {
                // The current style of the same family, else the regular weight
                val style = family.takeIf { it.name == picker.currentFamilyName }?.let { picker.currentStyle } ?: family.styleFor(400, false)
                picker.selectFontWithDefaults(FontSpec(family, style), true)
            } else if (family !is UploadableFontFamily) {
                picker.lifecycleScope.launch {
                    picker.scrollToCurrentFont = true
                    val families = withContext(backgroundDispatcher()) { picker.getCache() }
                    picker.setItems(families)
                    delay(10)
                    // An index of -1 means the family is not in the reloaded list, so nothing is
                    // expanded.
                    families.indexOf(family).takeIf { it > -1 }?.let { picker.expandFamily(it, family) }
                }
            }
        }

        // This runs for a null font too, so refreshing also stops after a failed upload.
        picker.stopRefreshing()
    }
}
