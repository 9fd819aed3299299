package com.dorderio.core.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = ToolbarActivity.class)
@GeneratedEntryPoint
public interface ToolbarActivityInjector {
    /**
     * injectOnContextAvailable reaches this by casting the result of generatedComponent(); the component must
     * implement it.
     */
    void injectToolbarActivity(ToolbarActivity toolbarActivity);
}
