/*
 * Models a design template read by Gson, where equality needs the same class and id. Its format is
 * looked up from formatId in the shared formats repository on each access and drives the credit
 * cost. The base getPreviewUrl ignores size and returns url; the overload derives width and height
 * from a format or a project's first page.
 */
package com.dorderio.app.model

import com.dorderio.app.Dorderio
import com.google.gson.annotations.SerializedName

open class DesignTemplate : Item {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("format")
    var formatId: Long = 0L

    @SerializedName("name")
    var name: String? = null

    /**
     * Gson fills this from either a url or a cover key.
     */
    @SerializedName(value = "url", alternate = ["cover"])
    var url: String? = null

    @SerializedName("is_premium")
    var isPremium: Boolean = false

    @SerializedName("credits")
    var credits: Int? = null

    @Transient
    override var knownSize: Size? = null

    @SerializedName("size")
    final override var size: Size? = null

    @Transient
    var loadingPlaceholder = false

    override fun equals(other: Any?): Boolean =
        this === other || (other?.javaClass == javaClass && id == (other as DesignTemplate).id)

    override fun hashCode(): Int = id.hashCode()

    override fun toString() = id.toString()

    /**
     * Returns null when no repository format has this formatId.
     */
    val format: LayoutFormat?
        get() = Dorderio.formatsRepository.getFormats().firstOrNull { it.id == formatId }

    open fun getPreviewUrl(
        width: Double?,
        height: Double?,
        fallback: Boolean = false,
        minAspectRatioForMediumSize: Double = 4.0
    ): String? = url

    fun getPreviewUrl(
        format: LayoutFormat?,
        project: Project?,
        fallback: Boolean = false,
        minAspectRatioForMediumSize: Double = 4.0
    ) = getPreviewUrl(
        format?.width?.toDouble() ?: project?.pages?.firstOrNull()?.width,
        format?.height?.toDouble() ?: project?.pages?.firstOrNull()?.height,
        fallback,
        minAspectRatioForMediumSize
    )

    /**
     * Explicit credits win; else a presentation format costs 2, others 1.
     */
    open fun getCreditsFor(format: LayoutFormat?) =
        credits ?: if (format?.name == "presentation" || format?.category?.name == "presentations") 2 else 1

    /** The credit this template costs in its own format. */
    fun requiredCredit() = getCreditsFor(format)
}
