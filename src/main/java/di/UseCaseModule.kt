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
@InstallIn(d8.c_2::class)
class UseCaseModule {
    @Provides
    @o8.c_2
    fun provideGetUpdatedLicensesUseCase(cache: Cache): GetUpdatedLicensesUseCase {
        // The use case receives the result of cache.licenses() at provision time, not the Cache
        // itself.
        return GetUpdatedLicensesUseCase(cache.licenses())
    }

    @Provides
    @o8.c_2
    fun provideConfigUseCase(config: Config) =
        UpdateDataAgeUseCase(Config.dataAge)

    @Provides
    @o8.c_2
    fun provideCacheMediaUseCase(cache: Cache) =
        CacheMediaUseCase(Cache.cachedMedia)
}
