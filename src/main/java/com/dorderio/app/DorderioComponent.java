package com.dorderio.app;

/**
 * DaggerComponents.ApplicationComponent implements this interface. Hilt_Dorderio casts to it when
 * injecting the application.
 */
@b8.e_2(q8.a_2.class)
@p8.a_2(
    topLevelClass = Dorderio.class)
@r8.e_2
public interface DorderioComponent{
  /** Injects dependencies into the injectee. */
  void injectDorderio(Dorderio viewer);
}
