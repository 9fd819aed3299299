/*
 * Creates a GetUpdatedLicensesUseCase from a map of string keys to lists of BrandKitItem. get
 * pulls the map from the stored provider and delegates to newInstance, which builds a new use case
 * on every call. The scope metadata marks the binding as fragment scoped.
 */
package com.dorderio.app.domain;

import com.dorderio.app.model.BrandKitItem;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import java.util.List;
import java.util.Map;

@ScopeMetadata("dagger.hilt.android.scopes.FragmentScoped")
@QualifierMetadata
@DaggerGenerated
public final class GetUpdatedLicensesUseCaseFactory implements Factory<GetUpdatedLicensesUseCase> {
  /**
   * The wildcard accepts maps whose values are any List subtype of BrandKitItem lists.
   */
  public final Provider<Map<String, ? extends List<BrandKitItem>>> licensesProvider;

  public GetUpdatedLicensesUseCaseFactory(
      Provider<Map<String, ? extends List<BrandKitItem>>> licensesProvider) {
    this.licensesProvider = licensesProvider;
  }

  @Override
  public GetUpdatedLicensesUseCase get() {
    return newInstance(licensesProvider.get());
  }

  public static GetUpdatedLicensesUseCaseFactory create(
      Provider<Map<String, ? extends List<BrandKitItem>>> licensesProvider) {
    return new GetUpdatedLicensesUseCaseFactory(licensesProvider);
  }

  /**
   * The cast only changes the static type and is unchecked, so the same map object reaches the use
   * case with no copying and no check of its values.
   */
  public static GetUpdatedLicensesUseCase newInstance(
      Map<String, ? extends List<BrandKitItem>> licenses) {
    // The use case takes the map without wildcards (@JvmSuppressWildcards).
    return new GetUpdatedLicensesUseCase((Map<String, List<BrandKitItem>>) licenses);
  }
}
