package com.dorderio.app.activity;

import b8.e_2;

import d8.a_2;

@e_2(a_2.class)
@p8.a_2(topLevelClass = VideoPickerActivity.class)
@r8.e_2
public interface VideoPickerActivity_GeneratedInjector {
    /**
     * Hilt_VideoPickerActivity.inject calls this, so keep the name in step with that call.
     */
    void injectVideoPickerActivity(VideoPickerActivity activity);
}
