package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * A template together with its pages, as brand/companies/{id}/templates/{id} gives it: a
 * restricted (premium) template picked page by page.
 */
class Template : DesignTemplate() {
    @SerializedName("pages")
    var pages: List<Page> = emptyList()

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
}
