/*
 * Holds the state of a style box: the colors and icons offered, the selected color and icon, a
 * style caption and an expanded flag. The picker setters copy the new values into internally owned
 * lists, while the getters hand out those live lists. setSelectedIcon accepts only a name present
 * in the current icon list, so the icons must be set before the selection.
 */
package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorStyleBoxCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link NoteEditorStyleBoxCard}.
 */
public class NoteEditorStyleBoxCardItem implements NoteEditorStyleBoxCard {

    @ColorInt @NonNull private final List<Integer> colorItems = new ArrayList<>();
    @NonNull private final List<String> iconItems = new ArrayList<>();

    @NonNull private String styleText = "";
    /**
     * Has no initial value, so getSelectedColor returns null until setSelectedColor is called.
     */
    @ColorInt @NonNull private Integer displayedColor;
    @Nullable private String selectedIconItem;

    private boolean isExpanded = false;

    @ColorInt
    @NonNull
    @Override
    public List<Integer> getPickerColors() {
        return colorItems;
    }

    @Override
    public List<String> getPickerIcons() {
        return iconItems;
    }

    @ColorInt
    @Nullable
    @Override
    public Integer getSelectedColor() {
        return displayedColor;
    }

    @Nullable
    @Override
    public String getSelectedIconItem() {
        return selectedIconItem;
    }

    @NonNull
    @Override
    public String getStyleText() {
        return styleText;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void setExpanded(final boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    public void setPickerColors(@ColorInt List<Integer> colors) {
        // Clears and copies instead of keeping the caller's list, so later changes to the argument
        // do not reach this card.
        this.colorItems.clear();
        this.colorItems.addAll(colors);
    }

    @Override
    public void setPickerIcons(List<String> icons) {
        this.iconItems.clear();
        this.iconItems.addAll(icons);
    }

    @Override
    public void setSelectedColor(@ColorInt @NonNull Integer color) {
        this.displayedColor = color;
    }

    /**
     * A null name keeps the current selection, and a name missing from the icon list clears it.
     * For example, with icons [a, b], passing b selects b, then passing c sets null, while passing
     * null instead would have kept b.
     */
    @Override
    public void setSelectedIcon(@Nullable final String iconName) {
        if (iconName == null) {
            return;
        }
        for (String icon : getPickerIcons()) {
            if (icon.equals(iconName)) {
                selectedIconItem = icon;
                return;
            }
        }
        selectedIconItem = null;
    }

    @Override
    public void setStyleText(@NonNull final String styleText) {
        this.styleText = styleText;
    }
}
