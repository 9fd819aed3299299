/*
 * Fills three repository fields of a DesignEditorActivity from Dagger providers. The create
 * factory wraps the three providers in an injector. On each call, injectMembers takes one value
 * from each provider and passes it to a static setter, which assigns the field directly. The
 * setters are static so other code can set a single field without building an injector.
 */
package com.dorderio.app.activity.main;

import com.dorderio.app.network.ConfigRepository;
import com.dorderio.app.network.Repository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@dagger.internal.QualifierMetadata
public final class DesignEditorActivityMembersInjector implements MembersInjector<DesignEditorActivity> {
    public final Provider<Repository> repositoryProvider;

    public final Provider<ConfigRepository> configRepositoryProvider;

    public final Provider<UserRepository> userRepositoryProvider;

    /**
     * Stores the three providers in parameter order. Nothing is requested from them until
     * injectMembers runs.
     */
    public DesignEditorActivityMembersInjector(Provider<Repository> repositoryProvider,
            Provider<ConfigRepository> configRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
        this.repositoryProvider = repositoryProvider;
        this.configRepositoryProvider = configRepositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static MembersInjector<DesignEditorActivity> create(Provider<Repository> repositoryProvider,
            Provider<ConfigRepository> configRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
        return new DesignEditorActivityMembersInjector(repositoryProvider, configRepositoryProvider, userRepositoryProvider);
    }

    /**
     * Writes DesignEditorActivity.configRepository directly, so that field must stay visible to
     * this package. The annotation string must match the field's real name.
     */
    @InjectedFieldSignature("com.dorderio.app.activity.main.DesignEditorActivity.configRepository")
    public static void injectConfigRepository(DesignEditorActivity instance, ConfigRepository configRepository) {
        instance.configRepository = configRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.main.DesignEditorActivity.repository")
    public static void injectRepository(DesignEditorActivity instance, Repository repository) {
        instance.repository = repository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.main.DesignEditorActivity.userRepository")
    public static void injectUserRepository(DesignEditorActivity instance, UserRepository userRepository) {
        instance.userRepository = userRepository;
    }

    @Override
    public void injectMembers(DesignEditorActivity instance) {
        // The order is repository, then configRepository, then userRepository, which differs from
        // the order the setters are declared in. If a provider throws, every field after it keeps
        // its previous value.
        injectRepository(instance, repositoryProvider.get());
        injectConfigRepository(instance, configRepositoryProvider.get());
        injectUserRepository(instance, userRepositoryProvider.get());
    }
}
