package com.dorderio.app.activity.main;

import b8.e_2;

import d8.a_2;

@e_2(a_2.class)
@p8.a_2(topLevelClass = FormatSelectionActivity.class)
@r8.e_2
public interface FormatSelectionActivity_GeneratedInjector {
    /**
     * Hilt_FormatSelectionActivity.inject calls this, so keep the name in step with that call.
     */
    void injectFormatSelectionActivity(FormatSelectionActivity activity);
}
