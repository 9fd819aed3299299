/*
 * Resolves the property inspector's colors, sizes and search-bar flag once from a Context and
 * keeps them as immutable values for inspector views to read. Values first come from the
 * inspector's styled attributes, with dimension or color resources, fixed color ints or false as
 * fallbacks; the rest come straight from resources or the theme. Each call to from builds a new
 * snapshot, so a theme change needs a new instance.
 */
package com.pspdfkit.internal.views.inspector.style;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper;

public class PropertyInspectorStyle {
    @ColorInt
    private final int accentColor;

    @ColorInt
    private final int backgroundColor;

    private final int disabledTextColor;
    private final int errorColor;
    private final int horizontalPadding;
    private final int itemHeight;

    private final int previewHeight;

    private final boolean searchBarVisible;

    @ColorInt
    private final int textColor;
    private final float textSize;
    private final int verticalPadding;

    /**
     * All styled attributes are read before the TypedArray is recycled, since it must not be used
     * after recycle; any new styled read has to go above that call.
     */
    private PropertyInspectorStyle(@NonNull Context context) {
        TypedArray propertyInspectorStyle = PropertyInspectorViewHelper.getPropertyInspectorStyle(context);
        // getDimensionPixelSize gives whole pixels, while textSize below uses getDimension and
        // keeps the fractional value.
        this.itemHeight = propertyInspectorStyle.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight, context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));
        // Background and text color fall back to fixed color ints when the style leaves them
        // unset.
        this.backgroundColor = propertyInspectorStyle.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, -1);
        this.textColor = propertyInspectorStyle.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, -7829368);
        this.errorColor = propertyInspectorStyle.getColor(R.styleable.pspdf__PropertyInspector_pspdf__errorColor, ContextCompat.getColor(context, R.color.pspdf__color_error));
        // The disabled text color has no style attribute and always comes from the color resource.
        this.disabledTextColor = ContextCompat.getColor(context, R.color.pspdf__inspector_text_color_disabled);
        // The search bar stays hidden unless the style turns it on.
        this.searchBarVisible = propertyInspectorStyle.getBoolean(R.styleable.pspdf__PropertyInspector_pspdf__searchVisible, false);
        propertyInspectorStyle.recycle();
        // The accent comes from the theme's appcompat colorAccent attribute, not from the
        // inspector style.
        this.accentColor = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent, R.color.pspdf__color_dark);
        this.textSize = context.getResources().getDimension(R.dimen.pspdf__inspector_text_size);
        this.previewHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        this.horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        this.verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }

    @NonNull
    public static PropertyInspectorStyle from(@NonNull Context context) {
        return new PropertyInspectorStyle(context);
    }

    @ColorInt
    public int getAccentColor() {
        return this.accentColor;
    }

    @ColorInt
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getDisabledTextColor() {
        return this.disabledTextColor;
    }

    public int getErrorColor() {
        return this.errorColor;
    }

    public int getHorizontalPadding() {
        return this.horizontalPadding;
    }

    public int getItemHeight() {
        return this.itemHeight;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    @ColorInt
    public int getTextColor() {
        return this.textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public int getVerticalPadding() {
        return this.verticalPadding;
    }

    public boolean isSearchBarVisible() {
        return this.searchBarVisible;
    }
}
