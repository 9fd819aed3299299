package com.dorderio.app.activity.main;

import b8.e_2;

import d8.a_2;

@e_2(a_2.class)
@p8.a_2(topLevelClass = EditProfileActivity.class)
@r8.e_2
public interface EditProfileActivity_GeneratedInjector {
    /**
     * Hilt_EditProfileActivity.inject calls this, so renaming it means changing that call too.
     */
    void injectEditProfileActivity(EditProfileActivity activity);
}
