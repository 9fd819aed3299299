/*
 * Builds the content of the action menu dialog from an inflated layout with two grids and a title
 * view added above them. The colors come from the action menu style. Menu items are split into a
 * fixed-actions grid and a standard grid, each with its own ActionMenuAdapter whose clicks are
 * forwarded to the owning ActionMenuDialog. The constructor wraps the dialog's context in the
 * action menu theme before init runs, so inflation and style lookups see that theme. setMenuItems
 * and setTitle update the content afterwards, and a grid with no items is hidden.
 */
package com.pspdfkit.internal.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.AutoSpanGridLayoutManager;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout responsible for presenting list of available share actions.
 */
class ActionMenuLayout extends FrameLayout {

    /**
     * These views and adapters are assigned by the prepare methods during init rather than at
     * declaration, so they are non-null only once the constructor has returned.
     */
    @NonNull private DialogTitleView menuTitle;
    @NonNull private RecyclerView fixedMenuList;
    @NonNull private RecyclerView standardMenuList;
    @NonNull private final ActionMenuDialog parent;
    @NonNull private ActionMenuAdapter standardMenuListAdapter;
    @NonNull private ActionMenuAdapter fixedMenuListAdapter;


    /**
     * These colors are filled from the action menu style in init, and each has a fallback for when
     * the attribute is missing.
     */
    @ColorInt
    public int backgroundColor;
    @ColorInt
    public int labelColor;
    @ColorInt
    public int fixedActionsPanelBackgroundColor;
    @ColorInt
    public int fixedActionsIconBackgroundColor;

    /**
     * This value is converted to pixels and passed to AutoSpanGridLayoutManager along with
     * MIN_GRID_COLUMNS for both grids.
     */
    public static final int MENU_ITEM_WIDTH_DP = 120;

    private static final int MIN_GRID_COLUMNS = 3;

    public static final int[] ATTRS = R.styleable.pspdf__ActionMenu;
    public static final int DEF_STYLE_ATTR = R.attr.pspdf__actionMenuStyle;
    public static final int DEF_STYLE_RES = R.style.PSPDFKit_ActionMenu;

    public ActionMenuLayout(@NonNull ActionMenuDialog parent) {
        // getTheme is static because it must run before super, where no instance method can be
        // called. It resolves DEF_STYLE_ATTR from the dialog's context and falls back to
        // DEF_STYLE_RES.
        super(new ContextThemeWrapper(parent.getContext(), getTheme(parent.getContext())));
        this.parent = parent;
        init();
    }

    @NonNull
    private RecyclerView configureRecyclerView(@NonNull final View parent, @IdRes int recyclerViewId,
                                               @NonNull ActionMenuAdapter adapter) {
        // The lookup is done in the inflated root, so the id must exist in
        // pspdf__action_menu_layout.
        final RecyclerView menuList =  parent.findViewById(recyclerViewId);
        menuList.setNestedScrollingEnabled(false);
        final AutoSpanGridLayoutManager layoutManager =
                new AutoSpanGridLayoutManager(getContext(), MIN_GRID_COLUMNS, ViewUtils.dpToPx(getContext(), MENU_ITEM_WIDTH_DP));
        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(adapter);
        return menuList;
    }

    @NonNull
    private ActionMenuAdapter.ActionMenuAdapterListener getActionMenuLayoutListener() {
        // Each call returns a new listener instance. Every instance simply forwards clicks and
        // long presses to the dialog, and the long-press result decides whether the press is
        // consumed.
        return new ActionMenuAdapter.ActionMenuAdapterListener() {
            @Override
            public void onItemClick(@NonNull ActionMenuItem item) {
                parent.onItemClick(item);
            }

            @Override
            public boolean onItemLongClick(@NonNull ActionMenuItem item) {
                return parent.onItemLongClick(item);
            }
        };
    }

    @StyleRes
    private static int getTheme(@NonNull Context context) {
        return ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES);
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with attachToRoot false, so the next line can add it with
        // explicit MATCH_PARENT layout params.
        final ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.pspdf__action_menu_layout, this, false);
        addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Every color is read before recycle, because the TypedArray must not be used after it is
        // recycled.
        final TypedArray styledAttributes = ActionMenuDialog.getActionMenuStyle(getContext());
        backgroundColor = styledAttributes.getColor(R.styleable.pspdf__ActionMenu_pspdf__backgroundColor, Color.WHITE);
        labelColor = styledAttributes.getColor(R.styleable.pspdf__ActionMenu_pspdf__labelColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_label_color));
        fixedActionsPanelBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__ActionMenu_pspdf__fixedActionsPanelBackgroundColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_fixed_items_background));
        // If the attribute is missing, the fallback is the theme's colorPrimary via ThemeUtils,
        // with pspdf__color as that lookup's default.
        fixedActionsIconBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__ActionMenu_pspdf__fixedActionsIconBackground,
                ThemeUtils.getThemeColor(getContext(), androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color));

        styledAttributes.recycle();


        // These steps must run after the colors are read: the title background uses
        // backgroundColor, and both adapters use labelColor.
        prepareShareLabel(rootLayout);
        prepareFixedMenuItemsLayout(rootLayout);
        prepareShareList(rootLayout);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFitsSystemWindows(true);
    }

    private void prepareFixedMenuItemsLayout(View parent) {
        ActionMenuAdapter.ActionMenuAdapterListener listener = getActionMenuLayoutListener();
        // Fixed items get the icon background color, so their icons are drawn on a circle with
        // padding unless that color resolves to 0.
        fixedMenuListAdapter = new ActionMenuAdapter(listener, fixedActionsIconBackgroundColor, labelColor);

        fixedMenuList = configureRecyclerView(parent, R.id.pspdf__fixed_menu_recycler_view, fixedMenuListAdapter);
        fixedMenuList.setBackgroundColor(fixedActionsPanelBackgroundColor);
    }

    private void prepareShareLabel(@NonNull final ViewGroup menuRootLayout) {
        final ModalDialogStyle style = new ModalDialogStyle(getContext());
        menuTitle = new DialogTitleView(getContext(), style);

        // For example, a style corner radius of 8 gives 10 here.
        int dialogCornerRadius = style.getCornerRadius() + 2;
        // Index 0 places the title before the other children of the root layout.
        menuRootLayout.addView(menuTitle, 0);
        menuTitle.setTitle(R.string.pspdf__share);
        // Only the top corners are rounded.
        ViewUtils.setRoundedCornersBackground(menuRootLayout, backgroundColor,
                new float[]{dialogCornerRadius, dialogCornerRadius, dialogCornerRadius, dialogCornerRadius, 0, 0, 0, 0});
    }

    private void prepareShareList(@NonNull final View menuRootLayout) {
        ActionMenuAdapter.ActionMenuAdapterListener listener = getActionMenuLayoutListener();
        // Color.TRANSPARENT is 0, which makes the adapter skip the icon background and padding for
        // standard items.
        standardMenuListAdapter = new ActionMenuAdapter(listener, Color.TRANSPARENT, labelColor);
        standardMenuList = configureRecyclerView(menuRootLayout, R.id.pspdf__standard_menu_recycler_view, standardMenuListAdapter);
    }

    public int getTitleHeight() {
        // Returns 0 after setTitle(null) has hidden the title, so a hidden title adds no height.
        if (menuTitle.getVisibility() == View.VISIBLE) {
            return menuTitle.getTitleHeight();
        } else {
            return 0;
        }
    }

    private void setFixedMenuItems(@NonNull List<ActionMenuItem> menuItems) {
        fixedMenuListAdapter.setItems(menuItems);
        // GONE rather than INVISIBLE, so an empty grid takes no space in the layout.
        fixedMenuList.setVisibility(menuItems.isEmpty() ? GONE : VISIBLE);
    }

    private void setStandardMenuItems(@NonNull List<ActionMenuItem> menuItems) {
        this.standardMenuListAdapter.setItems(menuItems);
        standardMenuList.setVisibility(menuItems.isEmpty() ? GONE : VISIBLE);
    }

    public void setMenuItems(@NonNull List<ActionMenuItem> menuItems) {
        // Items are sorted by type while keeping their relative order within each group. For
        // example, the types F, S, F give fixed [1st, 3rd] and standard [2nd].
        ArrayList<ActionMenuItem> fixed = new ArrayList<>();
        ArrayList<ActionMenuItem> standard = new ArrayList<>();
        for (ActionMenuItem menuItem : menuItems) {
            if (menuItem.getItemType() == ActionMenuItem.MenuItemType.FIXED) {
                fixed.add(menuItem);
            } else {
                standard.add(menuItem);
            }
        }

        // Both adapters are always reset, so items from a previous call that are absent now
        // disappear from both grids.
        setFixedMenuItems(fixed);
        setStandardMenuItems(standard);
    }

    public void setTitle(@Nullable String title) {
        // Only null hides the title. Any non-null string, even an empty one, makes the title
        // visible again and replaces the default share label.
        if (title == null) {
            menuTitle.setVisibility(View.GONE);
        } else {
            menuTitle.setVisibility(View.VISIBLE);
            menuTitle.setTitle(title);
        }
    }
}
