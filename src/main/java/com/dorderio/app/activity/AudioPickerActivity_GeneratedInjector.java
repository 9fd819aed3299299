package com.dorderio.app.activity;

import b8.e_2;

import d8.a_2;

@e_2(a_2.class)
@p8.a_2(topLevelClass = AudioPickerActivity.class)
@r8.e_2
public interface AudioPickerActivity_GeneratedInjector {
    /**
     * Hilt_AudioPickerActivity.inject calls this after casting its component to this interface.
     */
    void injectAudioPickerActivity(AudioPickerActivity activity);
}
