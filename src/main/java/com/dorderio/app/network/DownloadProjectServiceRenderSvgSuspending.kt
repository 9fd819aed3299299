/*
 * Turns one page's API response into SVG data and writes that data into a file stream.
 * prepareSvgData does the conversion, and the resulting stream is then copied into the output.
 */
package com.dorderio.app.network

import android.util.LongSparseArray
import com.dorderio.app.model.PageSvgData
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.prepareSvgData
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject

private suspend fun DownloadProjectService.renderSvgData(
    stream: FileOutputStream,
    response: ApiResponse<JSONObject>,
    svgFontsCssFile: File,
    id: Long,
    project: Project,
    format: Format,
    usedFonts: MutableMap<Pair<String?, String?>, String>,
    usedFontsById: MutableMap<Long, String>,
    imageUrlReplacement: LongSparseArray<String>,
    quality: String,
    transparent: Boolean
): PageSvgData? {
    // org.json's getString throws if "content" is missing, and the exception leaves this block
    // without returning data.
    return stream.useSuspending { out ->
        val content = response.result.getString("content")

        // The two flags passed here are whether the output format is anything but PDF and whether
        // the requested quality equals the format's default.
        val svgData = content.prepareSvgData(
            svgFontsCssFile,
            id,
            project.encodedId(),
            project.numericId(),
            format != Format.PDF,
            usedFonts,
            usedFontsById,
            imageUrlReplacement,
            quality == format.defaultQuality(),
            transparent
        )

        val input = svgData.openStream()

        // The copy runs on the IO dispatcher and closes the input stream when done.
        input.useSuspending(ioDispatcher()) {
            it.copyTo(out)
        }

        svgData
    }
}
