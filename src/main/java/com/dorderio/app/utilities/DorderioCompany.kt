package com.dorderio.app.utilities

import com.dorderio.app.model.Company

/** The active company workspace, else the user's own. */
val activeCompanyOrDorderio: Company
    get() = getActiveCompany() ?: getDorderioCompany()
