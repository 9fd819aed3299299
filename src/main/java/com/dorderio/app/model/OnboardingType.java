/*
 * Gives the two user-type choices as IconTitleItem entries, each holding drawable, title and
 * detail resource IDs for display.
 */
package com.dorderio.app.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dorderio.core.fragment.IconTitleItem;
import com.dorderio.pdf.R;

public enum OnboardingType implements IconTitleItem {
    PERSONAL(R.drawable.user_type_personal,   R.string.personal_use,   R.string.best_for_individuals_wanting_to_create_designs_for_personal_projects),
    BUSINESS(R.drawable.user_type_business,   R.string.business,       R.string.best_for_teams_who_want_to_grow_their_brand_and_scale_content_creation);

    /**
     * title and icon are never assigned in this enum, so getTitle and getIcon return null, and the
     * resource IDs are the only filled-in title and icon data.
     */
    private String title;
    private final int detailId;
    private Drawable icon;
    private final int iconId;
    private final int titleId;

    OnboardingType(@DrawableRes int iconId, @StringRes int titleId, @StringRes int detailId) {
        this.iconId = iconId;
        this.titleId = titleId;
        this.detailId = detailId;
    }

    /**
     * Not part of IconTitleItem. It holds the extra description line, a string resource ID.
     */
    public final int getDetailId() {
        return detailId;
    }

    /**
     * The int is boxed to an Integer here, so the result is never null.
     */
    @Override
    public final Integer getTitleId() {
        return titleId;
    }

    @Override
    public final Integer getIconId() {
        return iconId;
    }

    @Override
    public final String getContentDescription() {
        // Neither constant supplies a content description.
        return null;
    }

    @Override
    public final Drawable getIcon() {
        return icon;
    }

    @Override
    public final String getTitle() {
        return title;
    }
}
