/*
 * Hilt entry point in the fragment component; inject fills an OnlinePhotoPicker's injected fields,
 * such as its payment repository.
 */
package com.dorderio.app.fragments.create;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

@InstallIn(
   FragmentComponent.class
)
@dagger.hilt.codegen.OriginatingElement(
   topLevelClass = OnlinePhotoPicker.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface OnlinePhotoPickerInjector {
   void inject(OnlinePhotoPicker picker);
}
