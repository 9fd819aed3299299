/*
 * Fills the four repository fields of a PageOrder from four providers stored at construction.
 * injectMembers asks each provider for a value at call time, in the order config, formats, size,
 * design, and assigns it through a matching static setter. Nothing is cached here, so each
 * injection gets whatever the providers return at that moment. create is a static shortcut for the
 * constructor, and the setters can also be called on their own to set a single field.
 */
package com.dorderio.app.fragments.editor;

import com.dorderio.app.model.DesignRepository;
import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;
import com.dorderio.app.network.ConfigRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class PageOrderMembersInjector implements MembersInjector<PageOrder> {
  /**
   * Each provider is final and is queried once per injectMembers call, not at construction.
   */
  public final Provider<ConfigRepository> configRepositoryProvider;

  public final Provider<FormatsRepository> formatsRepositoryProvider;

  public final Provider<SizeRepository> sizeRepositoryProvider;

  public final Provider<DesignRepository> designRepositoryProvider;

  public PageOrderMembersInjector(Provider<ConfigRepository> configRepositoryProvider,
      Provider<FormatsRepository> formatsRepositoryProvider,
      Provider<SizeRepository> sizeRepositoryProvider,
      Provider<DesignRepository> designRepositoryProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.sizeRepositoryProvider = sizeRepositoryProvider;
    this.designRepositoryProvider = designRepositoryProvider;
  }

  public static MembersInjector<PageOrder> create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<FormatsRepository> formatsRepositoryProvider,
      Provider<SizeRepository> sizeRepositoryProvider,
      Provider<DesignRepository> designRepositoryProvider) {
    return new PageOrderMembersInjector(configRepositoryProvider, formatsRepositoryProvider, sizeRepositoryProvider, designRepositoryProvider);
  }

  @Override
  public void injectMembers(PageOrder instance) {
    // If a provider throws, the exception propagates and the fields after it in this sequence stay
    // unassigned.
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectFormatsRepository(instance, formatsRepositoryProvider.get());
    injectSizeRepository(instance, sizeRepositoryProvider.get());
    injectDesignRepository(instance, designRepositoryProvider.get());
  }

  /**
   * The annotation names the fully qualified PageOrder field that this setter writes.
   */
  @InjectedFieldSignature("com.dorderio.app.fragments.editor.PageOrder.configRepository")
  public static void injectConfigRepository(PageOrder instance, ConfigRepository configRepository) {
    // Assigns the field directly, so PageOrder.configRepository must not be private for this
    // same-package write to compile.
    instance.configRepository = configRepository;
  }

  @InjectedFieldSignature("com.dorderio.app.fragments.editor.PageOrder.formatsRepository")
  public static void injectFormatsRepository(PageOrder instance,
      FormatsRepository formatsRepository) {
    instance.formatsRepository = formatsRepository;
  }

  @InjectedFieldSignature("com.dorderio.app.fragments.editor.PageOrder.sizeRepository")
  public static void injectSizeRepository(PageOrder instance, SizeRepository sizeRepository) {
    instance.sizeRepository = sizeRepository;
  }

  @InjectedFieldSignature("com.dorderio.app.fragments.editor.PageOrder.designRepository")
  public static void injectDesignRepository(PageOrder instance, DesignRepository designRepository) {
    instance.designRepository = designRepository;
  }
}
