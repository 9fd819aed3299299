/*
 * When isCustomizationTrial() holds and there is an active company, calls getMemberUserIds() on
 * it; no result is stored and the scope is not read.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.isCustomizationTrial
import kotlinx.coroutines.CoroutineScope

class FormatsOnCreate : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (isCustomizationTrial())
            getActiveCompany()?.getMemberUserIds()
    }
}
