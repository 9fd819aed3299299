package com.dorderio.app.fragments;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

/**
 * Interface that HiltProjectsFragment casts the result of generatedComponent() to; inject fills the injected
 * fields of a UserProjects.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = UserProjects.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface UserProjectsInjector {
    void inject(UserProjects fragment);
}
