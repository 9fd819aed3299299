/*
 * Stamps a key with the current time in the optional update strategy; without one, nothing is
 * recorded.
 */
package com.dorderio.app.domain

import com.dorderio.core.base.Config
import javax.inject.Inject

class UpdateDataAgeUseCase @Inject constructor(private val strategy: Config.UpdateStrategy?) {
    fun markUpdated(key: String) {
        strategy?.setUpdatedAt(key, System.currentTimeMillis())
    }
}
