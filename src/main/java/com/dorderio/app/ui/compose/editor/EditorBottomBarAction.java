/*
 * Defines a fixed set of seven editor actions, each pairing a drawable resource for its icon with
 * a string resource for its title.
 */
package com.dorderio.app.ui.compose.editor;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dorderio.pdf.R;

public enum EditorBottomBarAction {
  ELEMENTS(R.drawable.editor_add_elements, R.string.elements),
  IMAGES(R.drawable.editor_add_image, R.string.images),
  TEXT(R.drawable.editor_add_text, R.string.text),
  QR(R.drawable.ic_qr_code_24dp, R.string.qr_code),
  VIDEOS(R.drawable.editor_add_video, R.string.videos),
  AUDIO(R.drawable.ic_audiotrack_24dp, R.string.audio),
  PAGES(R.drawable.ic_filter_none_24dp, R.string.pages);

  private final int iconId;
  private final int titleId;

  /**
   * The ids are stored unchanged; the resource annotations let Android lint flag an id of the
   * wrong resource type at each constant.
   */
  EditorBottomBarAction(@DrawableRes int iconId, @StringRes int titleId) {
    this.iconId = iconId;
    this.titleId = titleId;
  }

  public final int getIconId() {
    return iconId;
  }

  public final int getTitleId() {
    return titleId;
  }

  /** A shorter title for a title too long for one line; none of the titles needs one. */
  public final Integer getShortTitleRes() {
    return null;
  }
}
