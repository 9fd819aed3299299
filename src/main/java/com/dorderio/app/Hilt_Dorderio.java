/*
 * Base application class that creates the root Dagger component when it is first needed and
 * injects the app once, before Application.onCreate runs.
 */
package com.dorderio.app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_Dorderio extends Application implements GeneratedComponentManagerHolder {
  /**
   * The supplier builds ApplicationComponent when the manager first needs it, seeding the builder
   * with an ApplicationContextModule that wraps this application.
   */
  public final ApplicationComponentManager componentManager =
    new ApplicationComponentManager(
        new ComponentSupplier() {
          @Override
          public Object get() {
            DaggerDaggerComponents_ApplicationComponent.Builder builder = DaggerDaggerComponents_ApplicationComponent.builder();
            ApplicationContextModule module = new ApplicationContextModule(Hilt_Dorderio.this);
            builder.applicationContextModule(module);
            return builder.build();
          }
        });

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
    public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  public boolean injected = false;

  /**
   * The flag is set before injecting, so repeated calls do nothing, and there is no retry even if
   * injection throws.
   */
  public void injectIfNecessary() {
    if (!injected) {
      injected = true;
      ((DorderioComponent) generatedComponent()).injectDorderio((Dorderio) this);
    }
  }

  @Override
  @CallSuper
  public void onCreate() {
    // Injection runs before Application.onCreate; a subclass must call super first to see its
    // injected fields.
    injectIfNecessary();
    super.onCreate();
  }
}
