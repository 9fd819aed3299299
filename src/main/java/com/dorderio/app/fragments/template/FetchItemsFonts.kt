/*
 * Writes font rows to a CSV writer, first for every supported Google font weight, then for the
 * current brand kit's fonts. The brand kit keys queried depend on the micro app. All writing
 * happens inside writer.useSuspending, and the rows are flushed at the end. If the brand kit
 * lookup returns null, the failure handler is launched on the UI instead.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.toFontWeights
import com.dorderio.app.utilities.writeCsvFontWeight
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.launchOnUi
import com.dorderio.core.util.useSuspending
import kotlinx.coroutines.CoroutineScope
import java.io.BufferedWriter

private suspend fun GeneratedTemplates.fetchItemsFonts(scope: CoroutineScope, writer: BufferedWriter) {
    writer.useSuspending { out ->
        Fonts.getSupportedFonts().filterIsInstance<GoogleFontFamily>().forEach { font ->
            font.weightUrls.forEach { (weight, url) ->
                // Weight 400 is also written as the regular style
                if (weight.isEmpty() || weight.startsWith("400"))
                    out.writeCsvFontWeight(font.name, "regular", url)
                // An empty weight yields only a regular row, "400" yields both a regular and a
                // "400" row, and "700" yields only a "700" row.
                if (weight.isNotEmpty())
                    out.writeCsvFontWeight(font.name, weight, url)
            }
        }

        // The FEED micro app asks for two brand kit font keys, and every other micro app asks for
        // four.
        val fontKeys = if (microApp == MicroApp.FEED) mutableListOf(
            "font_primary",
            "font_secondary"
        ) else mutableListOf(
            "font_primary",
            "font_secondary",
            "font_tertiary",
            "font_quaternary"
        )

        // A null result writes no brand kit rows, but the Google font rows already written are
        // still flushed.
        repository.getBrandKitFonts(fontKeys, BrandKitContext.current())?.let {
            for ((aId, font) in it) {
                for (it in font.variants) {
                    var url = it.url
                    // Fonts hosted on these servers are downloaded and referenced as local files
                    if ("s3.amazonaws.com" in url || "virginia.inkive.com" in url)
                        // The remote url is replaced by a local file URI string, and every row of
                        // this variant uses that URI.
                        url = fileToUri(Fonts.fetchFontInScope(url, scope) { }.i()).toString()

                    // Each variant writes one row for each weight parsed from its weights string.
                    for (weight in it.weights.toFontWeights()) {
                        out.writeCsvFontWeight(font.family, weight, url)
                    }
                }
                fontKeys -= aId
            }
        } ?: scope.launchOnUi { fetchItemsFailure() }

        out.flush()
    }
}
