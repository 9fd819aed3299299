package com.dorderio.app.viewmodel.qrcode;

/**
 * The view-model modules DaggerComponents installs for the QR code screen's view model. Until a
 * QrViewModel is written, both modules bind nothing.
 */
public final class QrViewModelHiltModules {
  private QrViewModelHiltModules() {
  }

  @dagger.Module
  public abstract static class QrViewModelBindingModule {
  }

  @dagger.Module
  public static final class QrViewModelKeyModule {
  }
}
