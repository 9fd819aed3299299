/*
 * Android InputFilter that delegates every filter call, with all six arguments unchanged, to
 * UtilsKt.filterInput. Under the InputFilter contract, returning null keeps the typed text.
 */
package com.dorderio.app.utilities;

import android.text.InputFilter;
import android.text.Spanned;

public final class UtilsInputFilter implements InputFilter {
  public UtilsInputFilter() {}

  @Override // android.text.InputFilter
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    return UtilsKt.filterInput(source, start, end, dest, dstart, dend);
  }

  public UtilsInputFilter(int i) {}
}
