/*
 * Singleton network bindings. The OkHttp client is built first and then passed with the context,
 * dispatchers and error handler into ApiImpl. That ApiService, the AppConfigFile cache, the timing
 * properties and the default shared preferences then feed ConfigRepositoryImpl. Named qualifiers
 * must match the names used in the other modules exactly, or Hilt cannot resolve the binding.
 */
package di

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiService
import com.dorderio.app.network.ConfigRepositoryImpl
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.ConfigRepositoryProperties
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.RequestInterceptor
import com.dorderio.app.network.model.CacheFile
import com.dorderio.app.ui.ErrorHandler
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
class NetworkModule {

    @Provides
    @Singleton
    fun provideApi(
        @ApplicationContext ctx: Context,
        @Named("Dispatchers") dispatchers: AppDispatchers,
        httpClient: OkHttpClient,
        errorHandler: ErrorHandler
    ): ApiService = ApiImpl(ctx, dispatchers, httpClient, errorHandler)

    /**
     * ConfigRepositoryImpl takes dispatchers before the properties, which differs from this
     * parameter order. Keep the constructor order when editing.
     */
    @Provides
    @Singleton
    fun provideConfigRepository(
        @Named("AppConfigFile") configFile: CacheFile,
        api: ApiService,
        configRepositoryProperties: ConfigRepositoryProperties,
        @Named("Dispatchers") dispatchers: AppDispatchers,
        @Named("GeneralSharedPreferences") prefs: SharedPreferences
    ): ConfigRepository =
        ConfigRepositoryImpl(
            configFile,
            api,
            dispatchers,
            configRepositoryProperties,
            prefs
        )

    /**
     * This is a plain path string of internal storage, for consumers that want a String rather
     * than a File.
     */
    @Named("FilesDir")
    @Provides
    @Singleton
    fun FilesDirPath(@ApplicationContext ctx: Context): String = ctx.filesDir.path

    /**
     * The GeneralSharedPreferences name is what lets provideConfigRepository receive this
     * instance.
     */
    @Named("GeneralSharedPreferences")
    @Provides
    @Singleton
    fun SharedPreferences(@ApplicationContext ctx: Context) =
        PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * newBuilder copies FirestarterK's client settings and leaves that shared client unchanged.
     * RequestInterceptor is added only to this copy.
     */
    @Provides
    @Singleton
    fun OkHttpClient(): OkHttpClient =
        FirestarterK.httpClient.newBuilder().addInterceptor(RequestInterceptor()).build()
}
