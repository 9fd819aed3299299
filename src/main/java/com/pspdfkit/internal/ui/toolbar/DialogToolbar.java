package com.pspdfkit.internal.ui.toolbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Toolbar whose title text, background and menu icons all take their colors from the given dialog
 * title style.
 */
public class DialogToolbar extends Toolbar {

    @NonNull
    private final DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle;

    public DialogToolbar(@NonNull Context context, @NonNull DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle) {
        super(context);
        this.dialogTitleViewStyle = dialogTitleViewStyle;

        // Set the title color and the background.
        setTitleTextColor(this.dialogTitleViewStyle.getTitleTextColor());
        ViewCompat.setBackground(this, new ColorDrawable(this.dialogTitleViewStyle.getTitleColor()));
    }

    @Override
    public void inflateMenu(@MenuRes int resId) {
        // Tinting happens only here, so menu items added by any other route keep their original
        // icon colors.
        super.inflateMenu(resId);
        // We need to tint all of the icons with the title text color.
        for (int i = 0; i < getMenu().size(); i++) {
            MenuItem item = getMenu().getItem(i);
            item.setIcon(ViewUtils.tintDrawable(item.getIcon(), dialogTitleViewStyle.getTitleTextColor()));
        }
    }

    public void setMenuItemDisplayed(@IdRes int id, boolean isVisible) {
        // Ids not in the menu are ignored instead of failing.
        final MenuItem item = getMenu().findItem(id);
        if (item != null) {
            item.setVisible(isVisible);
        }
    }

    /**
     * Sets the status bar color to a darkened color from the
     * {@link DialogTitleView.DialogTitleViewStyle#getTitleColor()} color of the provided {@link DialogTitleView.DialogTitleViewStyle}.
     * This can be used when the toolbar color is the same as the dialog title color.
     */
    public void setStatusBarColorMatchingTheToolbarBackground(@Nullable Window window) {
        // The status bar gets a darkened shade of the same title color that fills the toolbar
        // background.
        ColorUtils.setStatusBarColor(window, ColorUtils.darkenColor(dialogTitleViewStyle.getTitleColor()));
    }

}
