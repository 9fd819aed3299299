package com.dorderio.app.utilities

import com.dorderio.app.model.Company
import org.json.JSONObject

/** The user's own workspace (company id 1, domain "dorderio"): built here, never fetched. */
val dorderioCompany: Company
    get() = Company(JSONObject().put("id", 1).put("name", Constants.companyName).put("domain", "dorderio"), individual = true)

@JvmName("dorderioCompanyOf")
fun getDorderioCompany() = dorderioCompany

/** The active company workspace, else the user's own. */
val activeCompanyOrDorderio: Company
    get() = getActiveCompany() ?: dorderioCompany
