package com.dorderio.app.activity;

import b8.e_2;

import d8.a_2;

@e_2(a_2.class)
@p8.a_2(topLevelClass = AccountSetupActivity.class)
@r8.e_2
public interface AccountSetupActivity_GeneratedInjector {
    /**
     * Hilt_AccountSetupActivity.inject calls this, so renaming it means changing that call too.
     */
    void injectAccountSetupActivity(AccountSetupActivity activity);
}
