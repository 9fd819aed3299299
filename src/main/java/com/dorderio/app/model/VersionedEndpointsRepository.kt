package com.dorderio.app.model

import com.dorderio.app.di.IOScope
import com.dorderio.app.network.ApiService
import com.google.gson.Gson
import di.AppDispatchers
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

/** The data the server publishes by version (in the user's language), fetched through the API. */
@Singleton
class VersionedEndpointsRepository @Inject constructor(
    @Named("Language") private val language: String,
    @IOScope private val scope: CoroutineScope,
    @Named("Dispatchers") private val dispatchers: AppDispatchers,
    private val gson: Gson,
    private val api: ApiService
)
