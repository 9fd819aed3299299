package com.dorderio.app.activity;

/**
 * An activity entry point that DaggerComponents' ActivityComponent implements: the injectors of the
 * photo, video and audio pickers.
 */
public interface PickerActivityInjector extends PhotoPickerActivity_GeneratedInjector,
        VideoPickerActivity_GeneratedInjector, AudioPickerActivity_GeneratedInjector {
}
