package com.dorderio.app

import com.dorderio.app.network.model.UserDetailsResponse
import kotlin.jvm.internal.Ref

/**
 * Stores the status code of a failed user details request in [errorStatus].
 */
private suspend fun fetchMemberProfileBlock(companyId: Long, errorStatus: Ref.ObjectRef<Int?>): Unit? =
    when (val response = Dorderio.userRepository.fetchUserDetails(companyId)) {
        is UserDetailsResponse.Fail -> response.errorResult?.let { errorStatus.element = it.status }
        else -> null
    }
