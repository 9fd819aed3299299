/*
 * Entry point on the fragment component that HiltScreenFragment.inject uses to pass a
 * PullOutAiText over to have its fields filled.
 */
package com.dorderio.app.fragments.editor;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = PullOutAiText.class
)
@GeneratedEntryPoint
public interface PullOutAiTextInjector {
  void inject(PullOutAiText hiltScreenFragment);
}
