/*
 * Use cases bound to the fragment component. Each fragment gets its own instance, and that
 * instance is reused for the fragment's lifetime.
 */
package di

import com.dorderio.app.domain.CacheMediaUseCase
import com.dorderio.app.domain.GetUpdatedLicensesUseCase
import com.dorderio.app.domain.UpdateDataAgeUseCase
import com.dorderio.app.model.Cache
import com.dorderio.core.base.Config
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn

@Module
@InstallIn(dagger.hilt.android.components.FragmentComponent::class)
class UseCaseModule {
    /**
     * The use case is built once per fragment from the licenses that the injected Cache returns at
     * creation time.
     */
    @Provides
    @dagger.hilt.android.scopes.FragmentScoped
    fun provideGetUpdatedLicensesUseCase(cache: Cache): GetUpdatedLicensesUseCase {
        return GetUpdatedLicensesUseCase(cache.licenses())
    }

    @Provides
    @dagger.hilt.android.scopes.FragmentScoped
    fun provideConfigUseCase(config: Config) =
        UpdateDataAgeUseCase(Config.dataAge)

    @Provides
    @dagger.hilt.android.scopes.FragmentScoped
    fun provideCacheMediaUseCase(cache: Cache) =
        CacheMediaUseCase(Cache.cachedMedia)
}
