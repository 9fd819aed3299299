/*
 * Describes one home-screen section and resolves its campaign and format by matching ids against
 * the shared formats repository.
 */
package com.dorderio.app.model

import com.dorderio.app.Dorderio

data class HomeSection(
    val type: HomeSectionType,
    val label: String? = null,
    val campaignIdString: String? = null,
    val campaignId: Long? = null,
    val formatId: Long? = null,
) {

    @Transient
    var justFinishedPropagating: Boolean = false

    /**
     * Looked up once on first access and cached, so a null or unmatched campaignId stays null for
     * this object's life.
     */
    val campaign by lazy {
        Dorderio.formatsRepository.categories().firstOrNull { it.id == campaignId }
    }

    /** Requires FormatsRepository **/
    val format get() = formatFor(campaign)

    fun formatFor(campaign: FormatCategory?): LayoutFormat? = formatId?.let { formatId ->
        val es = campaign?.formats ?: return@let null

        es.find { it.id == formatId }
    }

}
