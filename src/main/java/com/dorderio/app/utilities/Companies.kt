package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company

/** The user's companies held in memory (the list and the current one). */
object Companies {
    /** Applies [update] to each copy of the company [companyId] held in memory. */
    fun updateItem(companyId: Long, update: (Company) -> Unit) {
        Cache.companies?.filter { it.id == companyId }?.forEach(update)
        Cache.currentCompany?.takeIf { it.id == companyId }?.let(update)
    }
}

/** The values kept with putCache, read back by key. */
object CacheStorage {
    /** The list kept under [key]; empty while none is kept. */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T : List<*>> read(key: String): T = (Cache.entries[key] as? T) ?: (emptyList<Any?>() as T)
}

val Dorderio.Companion.storage: CacheStorage get() = CacheStorage
