/*
 * Combines an undo icon and a redo icon into one drawable, loading each only when it is requested.
 * setBounds places the icons: with both present, undo keeps its intrinsic size in the top-left
 * corner and redo shrinks to half size at the bottom-right, so they overlap, while a lone icon
 * fills the bounds. Tint and color filter calls go to both icons, while setUndoEnabled and
 * setRedoEnabled dim a single icon through its alpha.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

public class UndoRedoDrawable extends Drawable {

  @Nullable private Drawable undoDrawable;
  @Nullable private Drawable redoDrawable;

  public UndoRedoDrawable(
      @NonNull Context context,
      boolean showUndo,
      boolean showRedo,
      @DrawableRes int undoIcon,
      @DrawableRes int redoIcon) {
    // Setup the icons and respect the current theme.
    if (showUndo) {
      Drawable undoDrawable = AppCompatResources.getDrawable(context, undoIcon);
      if (undoDrawable != null) {
        // mutate gives this instance its own state, so later alpha and tint changes do not spread
        // to other drawables loaded from the same resource.
        this.undoDrawable = undoDrawable.mutate();
      }
    }
    if (showRedo) {
      Drawable redoDrawable = AppCompatResources.getDrawable(context, redoIcon);
      if (redoDrawable != null) {
        this.redoDrawable = redoDrawable.mutate();
      }
    }
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    // Positions, including the overlap of both icons, are set in setBounds.
    if (undoDrawable != null) {
      // Undo is drawn first so that redo, which overlaps its lower-right corner when both exist,
      // is painted on top.
      undoDrawable.draw(canvas);
    }
    if (redoDrawable != null) {
      redoDrawable.draw(canvas);
    }
  }

  /**
   * Alpha is set per icon through setUndoEnabled and setRedoEnabled instead.
   */
  @Override
  public void setAlpha(int i) {
    // No-Op
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    if (undoDrawable != null) {
      undoDrawable.setColorFilter(colorFilter);
    }
    if (redoDrawable != null) {
      redoDrawable.setColorFilter(colorFilter);
    }
  }

  @Override
  public int getOpacity() {
    // Make it translucent by default.
    return PixelFormat.TRANSLUCENT;
  }

  public void setUndoEnabled(boolean enabled) {
    if (undoDrawable != null) {
      // Set the opacity to far less or up again.
      undoDrawable.setAlpha(enabled ? 255 : 128);
      invalidateSelf();
    }
  }

  public void setRedoEnabled(boolean enabled) {
    if (redoDrawable != null) {
      // Set the opacity to far less or up again.
      redoDrawable.setAlpha(enabled ? 255 : 128);
      invalidateSelf();
    }
  }

  @Override
  public int getIntrinsicHeight() {
    // The view will use this height for the drawable.
    if (undoDrawable != null) {
      // With two 24-pixel icons this gives 24 + 24/4 = 30, which leaves room for the redo icon to
      // stick out past the undo icon.
      return undoDrawable.getIntrinsicHeight()
          + (redoDrawable != null ? redoDrawable.getIntrinsicHeight() / 4 : 0);
    }
    if (redoDrawable != null) {
      return redoDrawable.getIntrinsicHeight();
    }
    // With neither icon, the base Drawable value is returned, which reports no intrinsic size.
    return super.getIntrinsicHeight();
  }

  @Override
  public int getIntrinsicWidth() {
    if (undoDrawable != null) {
      // The width follows the same rule as the height.
      return undoDrawable.getIntrinsicWidth()
          + (redoDrawable != null ? redoDrawable.getIntrinsicWidth() / 4 : 0);
    }
    if (redoDrawable != null) {
      return redoDrawable.getIntrinsicWidth();
    }
    return super.getIntrinsicWidth();
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // The super call stores the bounds so that getBounds stays in step with the icons.
    super.setBounds(left, top, right, bottom);

    if (undoDrawable != null && redoDrawable != null) {
      undoDrawable.setBounds(
          left, top, undoDrawable.getIntrinsicWidth() + left, undoDrawable.getIntrinsicHeight() + top);
      // For bounds 0..30 and a 24-pixel redo icon, redo spans 18..30 on each axis and covers the
      // undo corner from 18 to 24.
      redoDrawable.setBounds(
          right - (redoDrawable.getIntrinsicWidth() / 2),
          bottom - (redoDrawable.getIntrinsicHeight() / 2),
          right,
          bottom);
    } else if (undoDrawable != null) {
      // A single icon is stretched over the whole bounds and is not kept at its intrinsic size.
      undoDrawable.setBounds(left, top, right, bottom);
    } else if (redoDrawable != null) {
      redoDrawable.setBounds(left, top, right, bottom);
    }
  }

  @Override
  public void setTintList(@Nullable ColorStateList tint) {
    if (undoDrawable != null) {
      undoDrawable.setTintList(tint);
    }
    if (redoDrawable != null) {
      redoDrawable.setTintList(tint);
    }
  }

  @Override
  public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
    if (undoDrawable != null) {
      undoDrawable.setTintMode(tintMode);
    }
    if (redoDrawable != null) {
      redoDrawable.setTintMode(tintMode);
    }
  }

  @Override
  public void setTint(int tintColor) {
    if (undoDrawable != null) {
      undoDrawable.setTint(tintColor);
    }
    if (redoDrawable != null) {
      redoDrawable.setTint(tintColor);
    }
  }
}
