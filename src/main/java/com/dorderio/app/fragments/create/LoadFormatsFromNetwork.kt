package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory
import com.dorderio.app.utilities.usesOwnCompany

/**
 * Uses company formats only when the overview requests them and usesOwnCompany() holds.
 */
suspend fun loadFormatsFromNetwork(overview: TemplatesOverview): List<FormatCategory> =
    if (overview.ownCompanyOnly && usesOwnCompany()) overview.repository.ownCompanyFormats() else overview.repository.fetchFormats()
