package di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers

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
}
