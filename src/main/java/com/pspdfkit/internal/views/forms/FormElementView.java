/*
 * Defines a view bound to one form element of type T that also listens for changes to form editing
 * mode; callers set and update the element, bracket its use with onAttached and onDetached, and
 * reach the Android View through asView.
 */
package com.pspdfkit.internal.views.forms;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.manager.FormManager;

import io.reactivex.rxjava3.core.Single;

public interface FormElementView<T extends FormElement> extends FormManager.OnFormElementEditingModeChangeListener {

  void setFormElement(@NonNull T formElement);

  @Nullable
  T getFormElement();

  @NonNull
  Single<Boolean> disableAndApplyChangesAsync();

  void onAttached();

  @NonNull
  View asView();

  void onFormElementUpdated();

  void onDetached();
}
