package com.dorderio.app.utilities

/**
 * Exposes getActiveCompanyIdBase as a function value, which calls it again on each invoke.
 */
internal object ActiveCompanyIdProvider : () -> String {
    override fun invoke() = getActiveCompanyIdBase()
}
