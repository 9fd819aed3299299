package com.dorderio.app.fragments;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

/**
 * Interface that HiltRecyclerScreenFragment casts the result of generatedComponent() to; inject fills the injected
 * fields of a Placeholders.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = Placeholders.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface PlaceholdersInjector {
    void inject(Placeholders fragment);
}
