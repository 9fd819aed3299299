package com.dorderio.app.model

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.network.ApiService
import com.dorderio.app.network.UserRepository
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import di.AppDispatchers
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/** The design formats and their categories, fetched through the API and cached for the user. */
@Singleton
class FormatsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("Language") private val language: String,
    @Named("Dispatchers") private val dispatchers: AppDispatchers,
    private val userRepository: UserRepository,
    private val versionedEndpointsRepository: VersionedEndpointsRepository,
    private val sizeRepository: SizeRepository,
    private val gson: Gson,
    private val api: ApiService,
    @Named("GeneralSharedPreferences") private val preferences: SharedPreferences
) {
    /** The format categories, and formats standing alone, as last loaded; empty until then. */
    var formats: List<FormatCategory> = emptyList()
}
