/*
 * Hilt entry point installed in the fragment component; inject supplies an ImageViewer with its
 * injected members.
 */
package com.dorderio.app.fragments.create;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;

@InstallIn(
   FragmentComponent.class
)
@dagger.hilt.codegen.OriginatingElement(
   topLevelClass = ImageViewer.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface ImageViewerInjector {
   void inject(ImageViewer viewer);
}
