package com.dorderio.app.fragments.create;

/**
 * The view-model modules DaggerComponents installs for the create screen's view model. That view
 * model is not in this tree, so both modules bind nothing.
 */
public final class CreateViewModelHiltModules {
  private CreateViewModelHiltModules() {
  }

  @dagger.Module
  public abstract static class CreateViewModelBindingModule {
  }

  @dagger.Module
  public static final class CreateViewModelKeyModule {
  }
}
