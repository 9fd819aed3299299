/*
 * Registers PullOutAiTextViewModel with Hilt's view model support through two nested Dagger
 * modules. The binding module, installed in ViewModelComponent, puts the view model into the
 * HiltViewModelMap under a lazy class key. The enabled module, installed in
 * ActivityRetainedComponent, adds the same class key to the key set with the value true.
 */
package com.dorderio.app.fragments.editor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(topLevelClass = PullOutAiTextViewModel.class)
public final class PullOutAiTextViewModelHiltModule {
  /**
   * The outer class cannot be instantiated; it only groups the two nested modules.
   */
  private PullOutAiTextViewModelHiltModule() {
  }

  @InstallIn(ViewModelComponent.class)
  @Module
  public abstract static class PullOutAiTextViewModelBindingModule {
    private PullOutAiTextViewModelBindingModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PullOutAiTextViewModel.class)
    public abstract ViewModel bindPullOutAiTextViewModel(PullOutAiTextViewModel vm);
  }

  @InstallIn(ActivityRetainedComponent.class)
  @Module
  public static final class PullOutAiTextViewModelEnabledModule {
    private PullOutAiTextViewModelEnabledModule() {
    }

    // Registers PullOutAiTextViewModel among the view models the Hilt factory may create.
    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(PullOutAiTextViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
