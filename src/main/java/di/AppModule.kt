package di

import com.dorderio.app.di.IOScope
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.Config
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The application-wide bindings that CoreModule and NetworkModule take as given.
 */
@Module
@InstallIn(SingletonComponent::class)
class AppModule {
    @Singleton
    @Named("Dispatchers")
    @Provides
    fun provideDispatchers() = AppDispatchers(Dispatchers.IO, Dispatchers.Main)

    /** The language the server's data is asked for in: the device's. */
    @Named("Language")
    @Provides
    fun provideLanguage(): String = Locale.getDefault().language

    @Singleton
    @IOScope
    @Provides
    fun provideIOScope(@Named("Dispatchers") dispatchers: AppDispatchers) =
        CoroutineScope(dispatchers.io + SupervisorJob())

    /** The app's local cache is one object; PaymentRepository and Repository take it by injection. */
    @Provides
    fun provideCache(): Cache = Cache

    /** When each data key was last fetched; UpdateDataAgeUseCase takes it by injection. */
    @Provides
    fun provideDataAge(): Config.UpdateStrategy = Config.dataAge

    /** The stock media of each marketplace search; CacheMediaUseCase takes it by injection. */
    @Provides
    fun provideCachedMedia(): MutableMap<String, List<Media>> = Cache.cachedMedia

    /** The assets each licensed stock item became; GetUpdatedLicensesUseCase takes them by injection. */
    @Provides
    fun provideLicenses(): Map<String, List<BrandKitItem>> = Cache.licenses()

    /** The app's analytics, one object, for the view models that take it by injection (PullOutAiTextViewModel). */
    @Provides
    fun provideAnalytics(): Analytics = Analytics
}
