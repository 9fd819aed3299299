package com.dorderio.app.domain

import com.dorderio.core.base.Config

/**
 * A null strategy turns markUpdated into a no-op; nothing is recorded.
 */
class UpdateDataAgeUseCase(private val strategy: Config.UpdateStrategy?) {
    fun markUpdated(key: String) {
        strategy?.setUpdatedAt(key, System.currentTimeMillis())
    }
}
