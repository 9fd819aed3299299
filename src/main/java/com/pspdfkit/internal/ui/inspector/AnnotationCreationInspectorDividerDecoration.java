/*
 * Draws one list divider below the first view of a property inspector when that view is an
 * annotation preview, and reserves room for it. The constructor reads the theme's
 * android:listDivider drawable. getItemOffsets adds the drawable's intrinsic height as a bottom
 * offset for preview views. onDrawOver paints the divider at the bottom edge of the first view,
 * spanning the inspector's width minus its left and right padding. When the theme supplies no
 * divider drawable, neither method adds an offset or draws anything.
 */
package com.pspdfkit.internal.ui.inspector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

public class AnnotationCreationInspectorDividerDecoration extends PropertyInspector.ItemDecoration {
    @Nullable private final Drawable divider;

    public AnnotationCreationInspectorDividerDecoration(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // The TypedArray must be recycled once read; index 0 is listDivider, the only attribute
        // requested here.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    private boolean isPreviewView(@NonNull final PropertyInspectorView view) {
        return view instanceof ShapeAnnotationPreviewInspectorView ||
                view instanceof InkAnnotationPreviewInspectorView ||
                view instanceof FreeTextAnnotationPreviewInspectorView;
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final PropertyInspectorView inspectorView, @NonNull final PropertyInspector parent) {
        super.getItemOffsets(outRect, inspectorView, parent);
        if (divider == null) {
            return;
        }
        if (!isPreviewView(inspectorView)) {
            return;
        }
        // Space is reserved under every preview view, though only the first inspector view ever
        // gets a divider drawn.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDrawOver(@NonNull final Canvas c, @NonNull final PropertyInspector parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // The divider is drawn only when another view follows the first, so a lone preview gets no
        // trailing line.
        if (parent.getInspectorViewCount() > 1) {
            final PropertyInspectorView inspectorView = parent.getInspectorView(0);
            if (isPreviewView(inspectorView)) {
                final int top = inspectorView.getView().getBottom();
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }
}
