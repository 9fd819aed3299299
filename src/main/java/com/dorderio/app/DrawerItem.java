/*
 * Lists the navigation drawer's items as enum constants, each with a title string, a root flag and
 * a scroll-container flag, and implements NavItem on top of them. An item's identity comes from
 * the constant itself: its ordinal travels in intents, and its name finds both the menu item id
 * and the single matching registry entry. Two static helpers pick an item depending on whether the
 * app is the PDF editor.
 */
package com.dorderio.app;

import android.content.Intent;
import com.google.android.material.navigation.NavigationView;
import android.view.MenuItem;

import com.dorderio.pdf.R;

import com.dorderio.app.utilities.SessionModes;
import com.dorderio.core.base.IdentifiersKt;
import com.dorderio.core.base.NavItem;
import com.dorderio.core.base.NavItemsKt;
import com.dorderio.core.util.ResourceNamesKt;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

public enum DrawerItem implements NavItem {
    PDFS(R.string.my_pdfs, true, false, 4),
    IMPORT_PDF(R.string.plus_pdf, true, false, 4),
    CONVERT_FILES(R.string.convert, true, false, 4),
    PROJECTS(R.string.my_projects, true, false, 4),
    CREATE(R.string.create, true, false, 4),
    SCHEDULE(R.string.my_posts, true, false, 4),
    BRAND_KIT(R.string.brand_kit, true, false, 4),
    QUICK_BOOKS(R.string.quick_books, true, false, 4),
    MORE(R.string.more, true, false, 4),
    /**
     * Only this item overrides isVisible. It is hidden in limited mode or when the session hides
     * notifications, and every other item reports visible.
     */
    NOTIFICATIONS(R.string.notifications, false, false, 6) {
        @Override
        public boolean isVisible() {
            return !SessionModes.isLimitedMode() && !SessionModes.hidesNotifications();
        }
    },
    /**
     * The first nine items pass isRoot true with mask 4, which leaves it alone, so they stay
     * roots. From NOTIFICATIONS on, mask 6 forces isRoot false.
     */
    SETTINGS(R.string.settings, false, false, 6),
    REPORT_ISSUE(R.string.report_an_issue, false, false, 6),
    REQUEST_FEATURE(R.string.request_a_feature, false, false, 6),
    RATE(R.string.rate_s, false, false, 6),
    TERMS(R.string.terms_of_service, false, false, 6),
    PRIVACY(R.string.privacy_policy, false, false, 6);

    public final int titleId;
    public final boolean isRoot;
    public final boolean showScrollContainer;

    DrawerItem(int titleId, boolean isRoot, boolean showScrollContainer, int mask) {
        this.titleId = titleId;
        // bits 2 and 4 of the mask reset the matching flag to false
        isRoot = (mask & 2) != 0 ? false : isRoot;
        // Every constant passes mask 4 or 6, both with bit 4 set, so showScrollContainer is false
        // for all of them whatever the argument.
        showScrollContainer = (mask & 4) != 0 ? false : showScrollContainer;
        this.isRoot = isRoot;
        this.showScrollContainer = showScrollContainer;
    }

    /** The item the main screen opens on: the PDF app's PDFs, the design app's Create. */
    public static DrawerItem defaultItem() {
        return com.dorderio.app.utilities.AppKt.isPdfEditor() ? PDFS : CREATE;
    }

    /** Where the user's own designs are listed: the PDF app's PDFs, the design app's projects. */
    public static DrawerItem designsItem() {
        return com.dorderio.app.utilities.AppKt.isPdfEditor() ? PDFS : PROJECTS;
    }

    /**
     * The screen an item opens: the PDF list for the PDF items, the Convert screen for CONVERT_FILES
     * (the tools' Split and Merge open it with their "argAction"), the scheduled posts for SCHEDULE.
     */
    public Screen getFactory() {
        // Only CONVERT_FILES, PDFS, IMPORT_PDF and SCHEDULE have a screen here; every other item
        // gets null, so callers must handle that.
        return this == CONVERT_FILES ? Screen.CONVERT_FILES : this == PDFS || this == IMPORT_PDF ? Screen.USER_PDFS : this == SCHEDULE ? Screen.SCHEDULE : null;
    }

    /** The item posted before a video project is opened: video projects are listed with the projects. */
    public static DrawerItem getDrawerEvent() {
        return PROJECTS;
    }

    public final boolean getShowScrollContainer() {
        return showScrollContainer;
    }

    @Override
    public Intent toIntent() {
        // The extra holds the ordinal, so inserting or reordering constants changes which item an
        // already built intent names.
        Intent i = new Intent().putExtra("extra_drawer_item", getIndex());
        Intrinsics.checkNotNullExpressionValue(i, "Intent().putExtra(DRAWER_ITEM, ordinal)");
        return i;
    }

    @Override
    public int getMenuItemId() {
        // The id is looked up as an "id" resource named after a form of the constant's name, so
        // renaming a constant needs a matching menu resource.
        return IdentifiersKt.getIdentifier(ResourceNamesKt.toResourceName(getName()), "id", null);
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getIndex() {
        return ordinal();
    }

    @Override
    public boolean isRoot() {
        return isRoot;
    }

    @Override
    public MenuEntry getMenuEntry() {
        MenuEntry menuEntry;
        boolean matchFound = false;

        // The registry is scanned in full rather than stopping at the first hit, so exactly one
        // entry must share this item's name. A second match throws IllegalArgumentException, and
        // no match throws NoSuchElementException.
        MenuEntry[] entries = ItemRegistry.INSTANCE.getEntries();
        MenuEntry foundElement = null;
        for (MenuEntry element : entries) {
            if (Intrinsics.areEqual(element.getName(), getName())) {
                if (matchFound) {
                    throw new IllegalArgumentException("Array contains more than one matching element.");
                }

                matchFound = true;
                foundElement = element;
            }
        }

        if (!matchFound)
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        else
            menuEntry = foundElement;

        return menuEntry;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLabel() {
        return NavItemsKt.labelOf(this);
    }

    @Override
    public MenuItem findMenuItem(NavigationView drawer) {
        // A null drawer never reaches the menu lookup; the branch ends in throw null.
        if (drawer == null) {
            Intrinsics.checkNotNullParameter(drawer, "drawer");
            throw null;
        }
        // Menu.findItem returns null when the drawer's menu has no item with this id.
        return drawer.getMenu().findItem(getMenuItemId());
    }
}
