package com.dorderio.app.activity;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = ResizeActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface ResizeActivity_GeneratedInjector {
    /**
     * Hilt_ResizeActivity.inject calls this, so renaming it means changing that call too.
     */
    void injectResizeActivity(ResizeActivity activity);
}
