/*
 * Supplies the boolean true through Dagger's Factory interface and keeps one shared instance in a
 * nested holder class. get delegates to the static keySetValue, and isEnabled returns the same
 * value as a boxed Boolean.
 */
package com.dorderio.app.fragments.editor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
public final class HiltViewModelKeySetProvider implements Factory {
  @Override
  public Object get() {
    return keySetValue();
  }

  public static HiltViewModelKeySetProvider create() {
    return InstanceHolder.getInstance();
  }

  public static boolean keySetValue() {
    return true;
  }

  /**
   * INSTANCE is created when the holder class is first initialized, which create() triggers
   * through getInstance().
   */
  public static final class InstanceHolder {
    public static final HiltViewModelKeySetProvider INSTANCE = new HiltViewModelKeySetProvider();

    private InstanceHolder() {
    }

    public static HiltViewModelKeySetProvider getInstance() {
      return INSTANCE;
    }
  }

  public Boolean isEnabled() {
    return Boolean.TRUE;
  }
}
