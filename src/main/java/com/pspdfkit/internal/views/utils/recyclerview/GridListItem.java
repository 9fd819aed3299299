/*
 * A grid cell that inflates a label, an icon and an icon backdrop into itself and keeps references
 * to all three. Its setters style those three views, and disabling the cell dims the icon.
 */
package com.pspdfkit.internal.views.utils.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

public class GridListItem extends FrameLayout {

    @NonNull
    private TextView label;
    @NonNull
    private ImageView icon;
    @NonNull
    private View iconBackground;

    public GridListItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Because attachToRoot is true, the layout's children are added to this FrameLayout and
        // the returned group is this view itself, so the lookups below search its own children.
        ViewGroup gridListItem = (ViewGroup) inflater.inflate(R.layout.pspdf__grid_list_item, this, true);

        label = gridListItem.findViewById(R.id.pspdf__label);
        icon = gridListItem.findViewById(R.id.pspdf__icon);
        iconBackground = gridListItem.findViewById(R.id.pspdf__icon_background);

        // Set a "weight" to all items, so all items in the same row will have the same width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The params are LinearLayout-typed, so the weight only applies when the item sits inside
        // a LinearLayout row.
        layoutParams.weight = 1.0f;
        setLayoutParams(layoutParams);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // 255 is fully opaque and 128 is about half. The alpha is set on the drawable present now,
        // so a drawable passed to setIcon afterwards keeps its own alpha.
        icon.getDrawable().setAlpha(enabled ? 255 : 128);
    }

    public void setLabel(@NonNull String labelText) {
        label.setText(labelText);
    }

    public void setIcon(@NonNull Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    /**
     * Passing null removes the backdrop's background.
     */
    public void setIconBackground(@Nullable Drawable iconBackground) {
        this.iconBackground.setBackground(iconBackground);
    }

    public void setIconPadding(int padding) {
        // Applies one padding value to all four sides of the icon view.
        icon.setPadding(padding, padding, padding, padding);
    }

    public void setLabelTextColor(@ColorInt int color) {
        this.label.setTextColor(color);
    }

}
