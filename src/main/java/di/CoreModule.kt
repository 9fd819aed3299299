/*
 * Hilt bindings for the application-wide singleton component: a coroutine scope, two file caches,
 * a Gson instance, config timing values and an error handler. Every provider that needs threads
 * reads the AppDispatchers binding named Dispatchers and hands its io dispatcher or the whole set
 * on. Other modules get these values through the graph by type or by name, and Hilt builds them in
 * the order that graph requires.
 */
package di

import android.content.Context
import com.dorderio.app.utilities.Constants
import com.dorderio.app.network.ConfigRepositoryProperties
import com.dorderio.app.network.model.CacheFile
import com.dorderio.app.ui.ErrorHandler
import com.dorderio.app.ui.GlobalErrorHandlerImpl
import com.dorderio.core.base.gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
class CoreModule {
    /**
     * Not marked Singleton, so each injection point gets a new scope. SupervisorJob keeps one
     * failed child coroutine from cancelling its siblings.
     */
    @Named("ApplicationScope")
    @Provides
    fun provideCoroutineScope(
        @Named("Dispatchers") dispatchers: AppDispatchers
    ): CoroutineScope {
        return CoroutineScope(dispatchers.io + SupervisorJob())
    }

    /**
     * Singleton, so all users of this name share one CacheFile for google_fonts.json in internal
     * storage.
     */
    @Singleton
    @Named("GoogleFontsFile")
    @Provides
    fun GoogleFontsFile(
        @ApplicationContext ctx: Context,
        @Named("Dispatchers") dispatchers: AppDispatchers
    ) =
        CacheFile(File(ctx.filesDir, "google_fonts.json"), dispatchers.io)

    @Provides
    @Singleton
    fun Gson() = gson()

    @Provides
    @Singleton
    fun provideConfigRepositoryProperties(): ConfigRepositoryProperties {
        // The first value is five minutes in milliseconds, 300000. The refresh and retry intervals
        // are read from Constants.
        return ConfigRepositoryProperties(
            TimeUnit.MINUTES.toMillis(5),
            Constants.configRefreshInterval,
            Constants.configRetryInterval
        )
    }

    @Named("AppConfigFile")
    @Provides
    @Singleton
    fun AppConfigFile(
        @ApplicationContext ctx: Context,
        @Named("Dispatchers") dispatchers: AppDispatchers
    ) =
        CacheFile(File(ctx.filesDir, "config.json"), dispatchers.io)

    /**
     * The handler gets the dispatchers and 30 seconds in milliseconds, 30000.
     */
    @Provides
    @Singleton
    fun provideGlobalErrorHandler(
        @Named("Dispatchers") dispatchers: AppDispatchers
    ): ErrorHandler =
        GlobalErrorHandlerImpl(dispatchers, TimeUnit.SECONDS.toMillis(30))
}
