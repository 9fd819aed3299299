package com.dorderio.app

import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The workspace [companyId] must be one the user can open; otherwise its status becomes the error status.
 */
suspend fun SignIn.fetchMemberProfileCompanyCheck(companyId: Long, errorStatus: Ref.ObjectRef<Int?>) {
    val response = Dorderio.repository.execute<JSONObject>("brand/companies/$companyId")
    if (response.data == null)
        errorStatus.element = response.status
}
