package com.dorderio.core.activity;

import d8.a_2;

@b8.e_2(a_2.class)
@p8.a_2(topLevelClass = ToolbarActivity.class)
@r8.e_2
public interface ToolbarActivityInjector {
    /**
     * injectOnContextAvailable reaches this by casting the result of e6(); the component must
     * implement it.
     */
    void injectToolbarActivity(ToolbarActivity toolbarActivity);
}
