package com.dorderio.app.model

import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import com.google.gson.annotations.SerializedName
import java.io.File
import org.json.JSONArray

/**
 * A template together with its pages, as brand/companies/{id}/templates/{id} gives it: a
 * restricted (premium) template picked page by page.
 */
class Template : DesignTemplate() {
    @SerializedName("pages")
    var pages: List<Page> = emptyList()

    /** The key the lists of this template's pages keep their data under. */
    fun templateKey() = "template_$id"

    /** Where the placeholder generator's rendition of this template is kept: a page showing its SVG in the fonts CSS. */
    fun cachedFile(): File? = File(generatedDir(), "generated_template_$id.html")

    /** Its pages are picked as a set, each page of the design from one of them. */
    fun supportsSets(): Boolean = pages.size > 1

    class Page {
        @SerializedName(value = "url", alternate = ["preview"])
        var url: String? = null

        /** The page's own preview, else the template's preview at the format's or project's size. */
        fun getPagePreviewUrl(template: Template, format: LayoutFormat?, project: Project?): String? =
            url ?: template.getPreviewUrl(format, project)

        /** The page's own preview, else the template's preview at [width] × [height]. */
        fun pageUrlForSize(template: Template, width: Double?, height: Double?, fallback: Boolean): String? =
            url ?: template.getPreviewUrl(width, height, fallback)
    }

    companion object {
        private fun generatedDir() = File(appContext.cacheDir, "generated_templates").apply { mkdirs() }

        /** The @font-face rules of the stock and brand kit fonts the generated templates are drawn in. */
        fun svgFontsCssFile() = File(generatedDir(), "svg_fonts.css")

        /**
         * The templates of the placeholder generator's answer to request [uniqueString]: each object a template
         * with its generated `svg`, written to the template's [cachedFile] in a page that takes the fonts CSS.
         * An object of another request, or with no SVG, is left out.
         */
        fun listFrom(array: JSONArray, uniqueString: String): List<Template> = (0 until array.length()).mapNotNull { i ->
            val json = array.getJSONObject(i)
            val svg = json.optString("svg").takeIf { it.isNotEmpty() && json.optString("unique_string") == uniqueString } ?: return@mapNotNull null
            gson.fromJson(json.toString(), Template::class.java).also { template ->
                template.cachedFile()?.writeText(
                    "<html><head><meta name=\"viewport\" content=\"width=device-width\"><link rel=\"stylesheet\" href=\"${svgFontsCssFile().name}\">" +
                        "<style>body{margin:0}svg{width:100%;height:auto}</style></head><body>$svg</body></html>"
                )
            }
        }
    }
}
