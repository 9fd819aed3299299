package com.dorderio.app.fragments;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

/**
 * Interface that HiltPaginatedRecyclerScreenFragment casts the result of generatedComponent() to; inject fills the
 * injected fields of a Team.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = Team.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface TeamInjector {
    void inject(Team fragment);
}
