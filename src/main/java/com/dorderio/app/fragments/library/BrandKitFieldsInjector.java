/*
 * Hilt entry point in the fragment component that HiltBrandKitFragment's inject() casts its
 * component to, to fill BrandKitFields.
 */
package com.dorderio.app.fragments.library;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

@InstallIn(
   FragmentComponent.class
)
@dagger.hilt.codegen.OriginatingElement(
   topLevelClass = BrandKitFields.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface BrandKitFieldsInjector {
   void injectFields(BrandKitFields fields);
}
