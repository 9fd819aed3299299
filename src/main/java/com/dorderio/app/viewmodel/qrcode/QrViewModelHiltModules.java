package com.dorderio.app.viewmodel.qrcode;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * The view-model modules DaggerComponents installs for the QR code screen's view model: the binding
 * into Hilt's view model map, and the key that lets HiltViewModelFactory create it.
 */
public final class QrViewModelHiltModules {
  private QrViewModelHiltModules() {
  }

  @dagger.Module
  public abstract static class QrViewModelBindingModule {
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(QrViewModel.class)
    public abstract ViewModel bindQrViewModel(QrViewModel vm);
  }

  @dagger.Module
  public static final class QrViewModelKeyModule {
    private QrViewModelKeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(QrViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
