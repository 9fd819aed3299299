package com.pspdfkit.ui.inspector;

import androidx.annotation.Nullable;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;

/**
 * Contract for {@link PropertyInspectorView}s that can customize the title view.
 */
public interface PropertyInspectorViewTitleStyleProvider {

    /**
     * Returns the style for the title view.
     * If null is returned, default style will be applied.
     *
     * @param defaultDialogTitleViewStyle The default style that will be applied to the title view if null was returned.
     * @return The style of the title view or null if default style should be applied.
     */
    @Nullable
    DialogTitleView.DialogTitleViewStyle getDialogTitleStyle(DialogTitleView.DialogTitleViewStyle defaultDialogTitleViewStyle);

}
