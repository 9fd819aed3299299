/*
 * Holds one page of a project as Gson reads it, fills defaults for fields left empty, and derives
 * thumbnail URLs, SVG cache files and format labels from it. Label and format-name lookups run as
 * chains: getDisplayNameForProject and getFormatNameForProject each try findLayoutLabel or
 * findLayoutName with looser settings until one returns non-null. Both helpers rely on
 * matchesLayoutFormat to compare this page's width, height, unit and formatId with a LayoutFormat.
 * clone copies the page by writing it to JSON and parsing it back, not by copying fields.
 */
package com.dorderio.app.model

import com.dorderio.app.Dorderio
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.utilities.convertSize
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.replaceSizeInUrl
import com.dorderio.app.utilities.usesOwnCompany
import com.dorderio.core.base.cacheDir
import com.dorderio.core.base.formatNumber
import com.dorderio.core.base.formatString
import com.dorderio.core.base.gson
import com.dorderio.core.base.plainGson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.absoluteValue

/**
 * Implements Cloneable so clone can be public. The copy holds only what survives the JSON round
 * trip in clone.
 */
class ProjectPage : Cloneable {
    /**
     * Accepts either "id" or "design_id" from JSON, and stays 0 when both are absent.
     */
    @SerializedName(value = "id", alternate = ["design_id"])
    var id: Long = 0L

    @SerializedName(value = "project_id")
    var projectId: String = ""
        get() {
            // Gson may leave this null
            @Suppress("SENSELESS_COMPARISON")
            if (field == null) field = ""
            return field
        }

    @SerializedName(value = "last_mod")
    var modified: Long = 0L

    @SerializedName(value = "thumbnail", alternate = ["url"])
    var url: String? = null

    @SerializedName(value = "format_id")
    var formatId: String = ""
        get() {
            // Gson may leave this null
            @Suppress("SENSELESS_COMPARISON")
            if (field == null) field = ""
            return field
        }

    @SerializedName(value = "unit", alternate = ["size_unit"])
    var unit: String = ""
        get() {
            // Gson may leave this null
            @Suppress("SENSELESS_COMPARISON")
            if (field == null) field = ""
            return field
        }

    @SerializedName(value = "width", alternate = ["size_width"])
    var width: Double = 0.0
        get() {
            // A width of 0, including an absent value, reads as 300. The getter stores that
            // default, so every later read also sees 300 and the width can never be read back as
            // 0.
            if (field == 0.0) field = 300.0
            return field
        }

    @SerializedName(value = "height", alternate = ["size_height"])
    var height: Double = 0.0
        get() {
            // Same default as width, so the width / height ratios in getUrlForSize never see a
            // zero height.
            if (field == 0.0) field = 300.0
            return field
        }

    @SerializedName(value = "animation")
    var animation: String? = null

    @SerializedName(value = "minimumDuration", alternate = ["minimum_duration"])
    var minimumPageDuration: Long? = null

    @SerializedName(value = "pageDuration", alternate = ["page_duration"])
    var pageDuration: Long? = null

    @SerializedName(value = "inOutDuration", alternate = ["page_in_out_duration"])
    var inOutDuration: Long? = null

    @SerializedName(value = "animateElementsTogether", alternate = ["animate_elements_together"])
    var animateElementsTogether: Boolean = false

    @SerializedName(value = "elementAnimations", alternate = ["element_animations"])
    var elementAnimations: Map<String, String>? = null

    @SerializedName(value = "groupAnimations", alternate = ["group_animations"])
    var groupAnimations: List<Map<String, List<String>>>? = null

    companion object {
        /**
         * Width-to-height ratios below which getUrlForSize lowers the requested size. For example,
         * a 100 by 400 page has ratio 0.25, which is under 0.4 but not under 0.2.
         */
        const val TALL_IMAGE_RATIO = 0.4
        const val VERY_TALL_IMAGE_RATIO = 0.2

        /**
         * Keyed only by page id inside Project.svgFolder, unlike svgCache, which also nests by
         * projectId.
         */
        private fun getCacheFile(pageId: Long): File =
            File(Project.svgFolder, "$pageId.svg")
    }

    val sizesRepository: SizeRepository
        get() = Dorderio.sizesRepository

    /**
     * Thumbnail URL at the /877/ size, after the same tall-page downgrade that getUrlForSize
     * applies.
     */
    val timestampedUrl: String
        get() = getUrlForSize("/877/")

    /**
     * Used as the fallback label text when no format or size name matches.
     */
    val size: String
        get() = "${width.formatNumber()} × ${height.formatNumber()} $unit"

    val svgCache: File
        get() {
            // Each read creates the project folder if it is missing, so callers can write to the
            // returned file directly.
            val folder = File(cacheDir, "designSvgCache" + File.separator + projectId)
            folder.mkdirs()
            return File(folder, "$id.svg")
        }

    val svgFile: File
        get() = getCacheFile(id)

    /**
     * Swaps the size segment of url through replaceSizeInUrl, lowering it first for tall pages.
     * With ratio 0.25, /1754/ becomes /877/ and /877/ becomes /344/; with a ratio under 0.2,
     * /1754/ goes straight to /344/. Returns an empty string when url is null or replaceSizeInUrl
     * yields null.
     */
    fun getUrlForSize(desiredSize: String): String {
        var desiredSize = desiredSize
        // A local copy lets the mutable nullable property smart-cast to non-null below.
        val url = url
        return if (url != null) {
            // The very-tall check has to come first, because any ratio below 0.2 is also below 0.4
            // and would otherwise only drop to /877/.
            if (desiredSize == "/1754/" && width / height < VERY_TALL_IMAGE_RATIO)
                desiredSize = "/344/"
            else if (desiredSize == "/1754/" && width / height < TALL_IMAGE_RATIO)
                desiredSize = "/877/"
            else if (desiredSize == "/877/" && width / height < TALL_IMAGE_RATIO)
                desiredSize = "/344/"
            url.replaceSizeInUrl(desiredSize) ?: ""
        } else {
            ""
        }
    }

    /**
     * Copies by serializing to JSON and parsing back with gson. Coroutine cancellations are
     * rethrown at each step rather than reported.
     */
    public override fun clone(): ProjectPage {
        val json = toJson()
        val type = ProjectPageTypeToken().type
        val copy: ProjectPage? = try {
            gson.fromJson<ProjectPage>(json, type)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (e: Throwable) {
            // On a duplicate-key syntax error, retries by parsing into an untyped value,
            // serializing that again, and reading the result with plainGson.
            if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", e)
                try {
                    gson.fromJson(json, ProjectPageRawTypeToken())?.toJson()?.let { plainGson.fromJson<ProjectPage>(it, type) }
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (retryError: Throwable) {
                    ErrorReporter.report(Exception("$type cannot be deserialized from $json", retryError))
                    null
                }
            } else {
                ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
                null
            }
        }
        // When every parse fails, the error is reported first and copy stays null, so this
        // assertion throws and clone never returns null.
        return copy!!
    }

    override fun toString(): String = "pageId = $id, projectId = $projectId"

    /**
     * Returns the first non-null label from a chain of lookups. addSize adds a size in brackets
     * through the s1_s2_in_brackets string.
     */
    fun getDisplayNameForProject(project: Project, addSize: Boolean = false): String {
        // Formats under the CUSTOM_FORMATS key are kept apart, so they are searched only after all
        // other formats fail at the same strictness.
        val (formatsOfProjectSize, otherFormats) = Dorderio.formatsRepository.formats.partition { it.key == "CUSTOM_FORMATS" }
        // Read once, so every lookup in the chain walks categories in the same order.
        val isCompanyFlow = isCompanyFlow

        // First match by the page's format id
        return findLayoutLabel(isCompanyFlow, otherFormats, addSize, project.isPdf, null, false, true)
            // then by the project's format
            ?: findLayoutLabel(isCompanyFlow, otherFormats, addSize, project.isPdf, project.formatKey, false)
            // then by size only
            ?: findLayoutLabel(isCompanyFlow, otherFormats, addSize, project.isPdf, null, true)
            // then by size only among the custom formats
            ?: findLayoutLabel(isCompanyFlow, formatsOfProjectSize, addSize, project.isPdf, null, true)
            // then by approximate size
            ?: findLayoutLabel(isCompanyFlow, otherFormats, addSize, project.isPdf, null, false, false, true)
            // then by approximate size only among the custom formats
            ?: findLayoutLabel(isCompanyFlow, formatsOfProjectSize, addSize, project.isPdf, null, true, false, true)
            // then a matching size from the sizes repository, else the plain size
            ?: run {
                var sizeName: String? = null
                // Scans every category instead of stopping at the first hit, so that a size listed
                // twice can be detected.
                for (category in Dorderio.sizesRepository.categories) {
                    val matchingSize = category.sizes.firstOrNull {
                        it.dimensions.width == width.toFloat() && it.dimensions.height == height.toFloat() && it.unit == unit
                    } ?: continue
                    // A size found in more than one category is ambiguous
                    if (sizeName != null) {
                        // For example, if the page's width, height and unit match a size in two
                        // categories, sizeName ends as null and the plain size string is returned.
                        sizeName = null
                        break
                    }
                    sizeName = "${category.name} - ${matchingSize.name}"
                }
                if (sizeName != null && addSize)
                    formatString(R.string.s1_s2_in_brackets, sizeName, size)
                else
                    sizeName ?: size
            }
    }

    /**
     * Walks the categories in the given order for the company flow and reversed otherwise, tests
     * each LayoutFormat with matchesLayoutFormat, and turns the match into a label. Without
     * matchFormat the first match wins and the walk stops. With matchFormat the walk continues, so
     * a format named by matchFormat can still replace an earlier match.
     */
    private fun findLayoutLabel(
        isCompanyFlow: Boolean,
        categories: List<FormatCategory>,
        addSize: Boolean,
        pdf: Boolean,
        matchFormat: String? = null,
        onlyBySize: Boolean = false,
        onlyById: Boolean = false,
        approximateSize: Boolean = false
    ): String? {
        var match: LayoutFormat? = null
        var group: FormatCategory? = null

        fun matchFormat(format: LayoutFormat, formatGroup: FormatCategory?) {
            // A format whose key or id equals matchFormat may replace any earlier match and is
            // checked with approximate sizing allowed. Other formats only fill an empty match and
            // use the caller's approximateSize.
            if ((matchFormat != null && (format.key == matchFormat || format.id.toString() == matchFormat) && matchesLayoutFormat(format, pdf, onlyBySize, onlyById, true)) || match == null && matchesLayoutFormat(format, pdf, onlyBySize, onlyById, approximateSize)) {
                group = formatGroup
                match = format
            }
        }

        for (category in if (isCompanyFlow) categories else categories.asReversed()) {
            // A category may itself be a LayoutFormat; it then has no group, so no group prefix is
            // added to its label.
            if (category is LayoutFormat)
                matchFormat(category, null)
            else
                category.formats.forEach { matchFormat(it, category) }

            if (match != null && matchFormat == null)
                break
        }

        val found = match
        // True when the match is the format named by matchFormat. The label then shows that
        // format's formattedSize instead of the page's own size.
        val isFormat = found?.key == matchFormat || found?.id?.toString() == matchFormat

        var label = when {
            found == null ->
                null
            // An unnamed format falls back to a size string rather than producing an empty label.
            found.name.isEmpty() ->
                if (isFormat) found.formattedSize else size
            addSize ->
                formatString(R.string.s1_s2_in_brackets, found.name, if (isFormat) found.formattedSize else size)
            else ->
                found.name
        }

        val foundGroup = group
        // Prefixes the group name as "Group - Label", except for PDF projects or when
        // usesOwnCompany is true.
        if (label != null && foundGroup != null && !pdf && !usesOwnCompany())
            label = "${foundGroup.name} - $label"

        return label
    }

    /**
     * Returns a format key rather than a display label, following the same order of lookups as
     * getDisplayNameForProject. Returns null when every step fails.
     */
    fun getFormatNameForProject(project: Project, excludeStandardFormats: Boolean = false): String? {
        val (formatsOfProjectSize, otherFormats) = Dorderio.formatsRepository.formats.partition { it.key == "CUSTOM_FORMATS" }
        val isCompanyFlow = isCompanyFlow

        // First match by the page's format id
        return findLayoutName(isCompanyFlow, otherFormats, project.isPdf, null, false, true)
            // then by the project's format
            ?: findLayoutName(isCompanyFlow, otherFormats, project.isPdf, project.formatKey, false)
            // then by size only
            ?: findLayoutName(isCompanyFlow, otherFormats, project.isPdf, null, true)
            // then by size only among the custom formats
            ?: findLayoutName(isCompanyFlow, formatsOfProjectSize, project.isPdf, null, true)
            // then by approximate size
            ?: findLayoutName(isCompanyFlow, otherFormats, project.isPdf, null, false, false, true)
            // then by approximate size only among the custom formats
            ?: findLayoutName(isCompanyFlow, formatsOfProjectSize, project.isPdf, null, true, false, true)
            // then a matching size from the sizes repository, unless standard formats are excluded
            ?: (if (!excludeStandardFormats) Dorderio.sizesRepository.categories.firstNotNullOfOrNull { category ->
                category.sizes.firstOrNull { it.dimensions.width == width.toFloat() && it.dimensions.height == height.toFloat() && it.unit == unit }
            }?.key else null)
            // finally the page's own format id, if it is set
            ?: formatId.takeIf { it.isNotEmpty() && it != "0" }
    }

    /**
     * Key-returning counterpart of findLayoutLabel. It recurses into nested categories instead of
     * tracking a group, and keeps the same matchFormat override and early-stop rules.
     */
    private fun findLayoutName(
        isCompanyFlow: Boolean,
        categories: List<FormatCategory>,
        pdf: Boolean,
        matchFormat: String? = null,
        onlyBySize: Boolean = false,
        onlyById: Boolean = false,
        approximateSize: Boolean = false,
    ): String? {
        var name: String? = null

        for (category in isCompanyFlow.let { if (it) categories else categories.asReversed() }) {
            if (category is LayoutFormat) {
                // With matchFormat set, any later format it names replaces name; otherwise only
                // the first match sets it.
                if (((matchFormat != null && (category.key == matchFormat || category.id.toString() == matchFormat) && matchesLayoutFormat(category, pdf, onlyBySize, onlyById, true)) || name == null && matchesLayoutFormat(category, pdf, onlyBySize, onlyById, approximateSize)))
                    name = category.key
            } else {
                // A non-null nested result overwrites name. A null result keeps the earlier name.
                name = findLayoutName(isCompanyFlow, category.formats, pdf, matchFormat, onlyBySize, onlyById, approximateSize) ?: name
            }

            // With matchFormat set, the search keeps going so that a later format named by
            // matchFormat can still override name.
            if (name != null && matchFormat == null)
                break
        }

        return name
    }

    /**
     * Tests eligibility first: onlyBySize, no page formatId (unless onlyById), or a format id or
     * key equal to formatId. It then checks the size exactly or, when approximateSize is set,
     * within a tolerance.
     */
    private fun matchesLayoutFormat(format: LayoutFormat, pdf: Boolean, onlyBySize: Boolean = false, onlyById: Boolean = false, approximateSize: Boolean = false): Boolean {
        // Conversion density passed to convertSize: 72 for PDF projects, 96 otherwise.
        val pdfOrScreenPx = if (pdf) 72f else 96f
        val pageWidthPx = width.toFloat()
        val pageHeightPx = height.toFloat()
        val unit = unit

        // Exact comparison of floats and unit strings, so 210 mm and 21 cm never match here.
        fun matchesLayoutSize(): Boolean =
            format.width == pageWidthPx && format.height == pageHeightPx && format.unit == unit

        // Only for pixel pages. Converts both sides at density 72 and accepts a difference under 1
        // in each dimension. The only caller checks that format.unit is non-null first, so the !!
        // does not throw there.
        fun matchesPixels(): Boolean =
            unit == "px" &&
                (pageWidthPx.convertSize(unit, 72f) - format.width.convertSize(format.unit!!, 72f)).absoluteValue < 1f && (pageHeightPx.convertSize(unit, 72f) - format.height.convertSize(format.unit!!, 72f)).absoluteValue < 1f

        // Converts both sides at pdfOrScreenPx and accepts a difference under 1 in each dimension.
        fun matchesApproximateSizes(): Boolean =
            format.unit != null && (pageWidthPx.convertSize(unit, pdfOrScreenPx) - format.width.convertSize(format.unit!!, pdfOrScreenPx)).absoluteValue < 1f && (pageHeightPx.convertSize(unit, pdfOrScreenPx) - format.height.convertSize(format.unit!!, pdfOrScreenPx)).absoluteValue < 1f

        // The format qualifies by size alone, by a missing page format id, or by matching the page's format id
        if (onlyBySize ||
            (!onlyById && formatId.isNullOrEmpty()) ||
            format.id.toString() == formatId ||
            format.key == formatId
        ) {
            // Unless only the id counts, the size has to match exactly or, if allowed, approximately
            if ((!onlyBySize && onlyById) || matchesLayoutSize() || (approximateSize && format.unit != null && (matchesApproximateSizes() || matchesPixels())))
                // With onlyById set and onlyBySize unset, an id or key match is enough and the
                // size is ignored.
                return true
        }

        // Also reached when the page has a formatId that this format does not carry and onlyBySize
        // is false.
        return false
    }
}
