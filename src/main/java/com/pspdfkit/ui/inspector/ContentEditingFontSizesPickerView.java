package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.internal.ub_2;
import com.pspdfkit.internal.yo;
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.List;

/**
 * A vertical list of font sizes shown as an inspector view. Its lifecycle and controller hooks do
 * nothing.
 */
public class ContentEditingFontSizesPickerView extends RecyclerView implements PropertyInspectorView {

  /***
   * Creates a {@link ContentEditingFontSizesPickerView}
   *
   * @param context A context to use for accessing resources.
   * @param fontSizes The font sizes that are supported for this font.
   * @param currentFontSize The currently select font size or <code>null</code>, if there's no fontsize selected.
   * @param previewFontName The Name of the font to be previewed in the list.
   * @param fontSizeSelectionListener A {@link FontPickerInspectorView.b} to be notified about changes of the selected
   *                                   font size.
   */
  public ContentEditingFontSizesPickerView(@NonNull Context context, @NonNull @Size(min = 1) List<Integer> fontSizes,
      @Nullable Integer currentFontSize, @Nullable String previewFontName,
      @NonNull FontPickerInspectorView.b fontSizeSelectionListener) {
    super(context);
    // Keeps the same list reference that is handed to the adapter, so both see any later change to
    // it.
    this.o = fontSizes;
    setAdapter(new ub_2(getContext(), this, fontSizes, currentFontSize, previewFontName, fontSizeSelectionListener));
    // Vertical and not reversed, so sizes appear top to bottom in list order.
    setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    addItemDecoration(new yo(getContext()));
  }

  @NonNull public final List<Integer> o;

  @Override public final boolean isViewStateRestorationEnabled() {
    return false;
  }

  /**
   * The suggested and maximum heights both report the measured height, which stays 0 until the
   * first measure pass.
   */
  @Override public int getSuggestedHeight() {
    return getMeasuredHeight();
  }

  @Override public int getPropertyInspectorMinHeight() {
    return getMinimumHeight();
  }

  @Override public int getPropertyInspectorMaxHeight() {
    return getMeasuredHeight();
  }

  @Override public final void onShown() {
    // No-op
  }

  @Override public final void onHidden() {
    // No-op
  }

  @Override public final void bindController(@NonNull PropertyInspectorController controller) {
    // No-op
  }

  @Override public final void unbindController() {
    // No-op
  }

  @NonNull @Override public View getView() {
    return this;
  }
}
