/*
 * Fetches formats, using the own-company list only when the overview flag and usesOwnCompany() are
 * both true.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.usesOwnCompany

suspend fun loadFormatsFromNetwork(overview: TemplatesOverview) =
    if (overview.ownCompanyOnly && usesOwnCompany()) overview.repository.ownCompanyFormats() else overview.repository.fetchFormats()
