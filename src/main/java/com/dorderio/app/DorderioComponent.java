package com.dorderio.app;

/**
 * DaggerComponents.ApplicationComponent implements this interface. Hilt_Dorderio casts to it when
 * injecting the application.
 */
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = Dorderio.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface DorderioComponent{
  /** Injects dependencies into the injectee. */
  void injectDorderio(Dorderio viewer);
}
