package com.dorderio.app.fragments;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

/**
 * Interface that HiltUpdateWorkspaceScreenFragment casts the result of generatedComponent() to; inject fills the
 * injected fields of an UpdateWorkspace.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = UpdateWorkspace.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface UpdateWorkspaceInjector {
    void inject(UpdateWorkspace fragment);
}
