package com.dorderio.app;

import android.app.Application;

import androidx.annotation.CallSuper;

public abstract class Hilt_Dorderio extends Application implements r8.d_2 {
  /**
   * The factory puts this application into builder.applicationContextModule before build(), so the
   * component it returns is tied to this instance.
   */
  public final j8.d_2 componentManager =
    new j8.d_2(
        new j8.f_2() {
          @Override
          public Object get() {
            DaggerApplicationComponent.Builder builder = DaggerApplicationComponent.builder();
            l8.c_2 module = new l8.c_2(Hilt_Dorderio.this);
            builder.applicationContextModule = module;
            return builder.build();
          }
        });

  @Override
  public final Object e6() {
    return componentManager.e6();
  }

  @Override
    public r8.c_2 R8() {
    return componentManager();
  }

  public final j8.d_2 componentManager() {
    return componentManager;
  }

  public boolean injected = false;

  /**
   * The injected flag makes repeat calls do nothing, so the fields are set at most once per
   * application instance.
   */
  public void injectIfNecessary() {
    if (!injected) {
      injected = true;
      ((DorderioComponent) e6()).injectDorderio((Dorderio) this);
    }
  }

  @Override
  @CallSuper
  public void onCreate() {
    // Injection comes before super.onCreate(), so the injected fields are already set when
    // onCreate continues.
    injectIfNecessary();
    super.onCreate();
  }
}
