package com.dorderio.app.widget;

import d8.c_2;

import p8.a_2;

@b8.e_2(c_2.class)
@a_2(topLevelClass = UnitFilterPicker.class)
@r8.e_2
public interface UnitFilterPickerInjector {
    /**
     * HiltOptionsDialogFragment.injectIfNeeded casts the result of e6() to this type, so that
     * object must implement it.
     */
    void inject(UnitFilterPicker unitFilterPicker);
}
