package com.dorderio.app.activity;

import b8.e_2;

import d8.a_2;

@e_2(a_2.class)
@p8.a_2(topLevelClass = PhotoPickerActivity.class)
@r8.e_2
public interface PhotoPickerActivity_GeneratedInjector {
    /**
     * Hilt_PhotoPickerActivity.inject calls this, so keep the name in step with that call.
     */
    void injectPhotoPickerActivity(PhotoPickerActivity activity);
}
