/*
 * Loads a Create screen's categories, using the company list only when showCompanyFormats and
 * usesOwnCompany both hold.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.usesOwnCompany

private suspend fun Create.isEmptyCache() = if (showCompanyFormats && usesOwnCompany) formatsRepository().companyCategories() else formatsRepository().categories()
