package com.dorderio.app.widget;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = UnitFilterPicker.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface UnitFilterPickerInjector {
    /**
     * HiltOptionsDialogFragment.injectIfNeeded casts the result of generatedComponent() to this type, so that
     * object must implement it.
     */
    void inject(UnitFilterPicker unitFilterPicker);
}
