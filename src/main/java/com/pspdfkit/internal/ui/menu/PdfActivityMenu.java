package com.pspdfkit.internal.ui.menu;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.List;

/**
 * Utility class for generating and preparing a {@link android.view.Menu} for
 * a {@link com.pspdfkit.activity.PdfActivity}.
 */
public class PdfActivityMenu {

    /**
     * Generates custom menu item ids.
     */
    public interface OnMenuItemsGenerateListener {
        /**
         * Called when menu items are generated.
         * @param defaultMenuItemIds List of default menu element identifiers.
         * @return List of menu element identifiers to add to the menu.
         */
        @IdRes
        @NonNull
        List<Integer> onGenerateMenuItemIds(@IdRes @NonNull final List<Integer> defaultMenuItemIds);
    }

    /**
     * Preparing default menu items.
     */
    public interface OnPrepareDefaultMenuItemListener {
        /**
         * Called to get action that will be applied for menu item.
         *
         * @param menuItemId Menu item identifier.
         * @param showAsAction Action that will be applied.
         *
         * @return Action that will be applied for menu item.
         */
        int onGetShowAsAction(@IdRes int menuItemId, int showAsAction);
    }

    /**
     * Supplies default menu item configurations.
     */
    public interface Configuration {

        /**
         * Returns a list of default menu item ids.
         * @return List with default menu ids.
         */
        @IdRes
        @NonNull
        List<Integer> getDefaultMenuItemIds();

        /**
         * Returns title for a menu item.
         * @param menuItemId The id of the menu item.
         * @return Title string.
         */
        @Nullable
        String getMenuItemTitle(@IdRes int menuItemId);

        /**
         * Returns if a menu item is enabled.
         * @param menuItemId The id of the menu item.
         * @return True if enabled.
         */
        boolean isMenuItemEnabled(@IdRes int menuItemId);

        /**
         * Returns the menu visibility flags (show as action) for a menu item.
         * @param menuItemId The id of the menu item.
         * @return Menu visibility flags for the given menu item.
         */
        int getShowAsAction(@IdRes int menuItemId);

        /**
         * Returns a drawable to be shown as an icon.
         * @param menuItemId The id of the menu item.
         * @return A drawable icon to be shown with the menu item.
         */
        @Nullable
        Drawable getMenuItemIcon(@IdRes int menuItemId);
    }

    @NonNull private final Configuration configuration;
    @NonNull private final OnMenuItemsGenerateListener onMenuItemsGenerateListener;
    @NonNull private final OnPrepareDefaultMenuItemListener onPrepareDefaultMenuItemListener;

    /**
     * The menu starts visible. hideMenu and showMenu only take effect on the next
     * onPrepareOptionsMenu.
     */
    private boolean isMenuShown = true;

    /**
     * @param configuration Configuration instance for this PdfActivity menu.
     * @param onMenuItemsGenerateListener Listener used in creating menu items.
     * @param onPrepareDefaultMenuItemListener Listener used in preparing default menu items.
     */
    public PdfActivityMenu(@NonNull final Configuration configuration, @NonNull final OnMenuItemsGenerateListener onMenuItemsGenerateListener, @NonNull final OnPrepareDefaultMenuItemListener onPrepareDefaultMenuItemListener) {
        this.configuration = configuration;
        this.onMenuItemsGenerateListener = onMenuItemsGenerateListener;
        this.onPrepareDefaultMenuItemListener = onPrepareDefaultMenuItemListener;
    }

    public void hideMenu() {
        this.isMenuShown = false;
    }

    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
        // Make icons visible in overflow menu (only on AppCompat views).
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        // Clearing first keeps repeated calls from adding duplicate items.
        menu.clear();

        // The listener receives the default ids and returns the final list. It may drop, reorder
        // or add ids, and items are added in the returned order.
        final List<Integer> generatedMenuItemIds = onMenuItemsGenerateListener.onGenerateMenuItemIds(configuration.getDefaultMenuItemIds());
        for (final Integer menuItemId : generatedMenuItemIds) {
            // Null entries are skipped, because passing them to menu.add would unbox null and
            // throw NullPointerException.
            if (menuItemId == null) {
                continue;
            }
            // Items are created with an empty title. Only default ids get a title below, so other
            // ids keep the empty title here.
            menu.add(Menu.NONE, menuItemId, Menu.NONE, "");
        }

        // Set titles of the default menu items.
        for (final int menuItemId : configuration.getDefaultMenuItemIds()) {
            final MenuItem menuItem = menu.findItem(menuItemId);
            if (menuItem != null) {
                menuItem.setTitle(configuration.getMenuItemTitle(menuItemId));
            }
        }

        return true;
    }

    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        // Icon, action flags and enabled state are set again on every prepare, so they follow the
        // current configuration.
        for (final int menuItemId : configuration.getDefaultMenuItemIds()) {
            final MenuItem menuItem = menu.findItem(menuItemId);
            if (menuItem != null) {
                menuItem.setIcon(configuration.getMenuItemIcon(menuItemId));
                // The listener gets the configured flags and may return different ones. Its result
                // is what gets applied.
                menuItem.setShowAsAction(onPrepareDefaultMenuItemListener.onGetShowAsAction(menuItemId, configuration.getShowAsAction(menuItemId)));
                menuItem.setEnabled(configuration.isMenuItemEnabled(menuItemId));
            }
        }

        // Visibility applies to every item, including ids the listener added, not only the default
        // ones.
        for (int i = 0, count = menu.size(); i < count; i++) {
            menu.getItem(i).setVisible(isMenuShown);
        }

        return true;
    }

    public void showMenu() {
        this.isMenuShown = true;
    }
}
