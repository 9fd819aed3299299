package com.dorderio.app.network

/**
 * How long a fetched config is used without asking again ([cacheValidityMillis]), how often it is
 * refreshed in the background ([refreshIntervalMillis]) and how soon a failed fetch may be tried
 * again ([retryIntervalMillis]).
 */
class ConfigRepositoryProperties(
    val cacheValidityMillis: Long,
    val refreshIntervalMillis: Long,
    val retryIntervalMillis: Long
)
