package com.dorderio.app.fragments;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

/**
 * Interface that HiltQrCodeScreenFragment casts the result of generatedComponent() to; inject fills the injected
 * fields of a QrCode.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = QrCode.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface QrCodeInjector {
    void inject(QrCode fragment);
}
