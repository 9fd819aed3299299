/*
 * Loads a company's member profile and, when no result comes back, writes the failure status into
 * errorStatus.
 */
package com.dorderio.app

import kotlin.jvm.internal.Ref

suspend fun SignIn.fetchMemberProfileStatus(companyId: Long, errorStatus: Ref.ObjectRef<Int?>) {
    val (result, r) = Dorderio.repository.getMemberProfile(companyId)
    if (result == null) {
        errorStatus.element = r!!.status
    }
}
