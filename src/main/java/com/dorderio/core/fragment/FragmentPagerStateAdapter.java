/*
 * ViewPager adapter that keeps one Fragment per page position in a list. Adds and removes between
 * startUpdate and finishUpdate collect in one transaction, which is committed synchronously.
 * setPrimaryItem marks only the current page's fragment as menu-visible and user-visible.
 * saveState stores added fragments, except TransientFragment ones, under "f"+position keys, and
 * restoreState rebuilds the list from those keys.
 */
package com.dorderio.core.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.dorderio.core.util.ErrorReporter;

import java.util.ArrayList;

/**
 * {@link PagerAdapter} that represents each page as a {@link Fragment}.
 * Subclasses implement {@link #getItem(int)}.
 */
public abstract class FragmentPagerStateAdapter extends PagerAdapter {
    /**
     * Every transaction, putFragment and getFragment call goes through this manager.
     */
    public final FragmentManager fragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared by every call until finishUpdate
     * commits it and resets it to null.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * The one fragment with menu visibility and user-visible hint turned on.
     */
    public Fragment currentPrimaryItem = null;
    /**
     * Indexed by page position. Slots hold null for pages never created, destroyed, or not
     * restored.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Constructor for {@link FragmentPagerStateAdapter}
     * @param fm the {@link FragmentManager} that will interact with this adapter
     */
    public FragmentPagerStateAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // The id is needed because currentTransaction.add places fragments into the container by
        // its id.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A cached fragment is returned with no transaction. For example, with 3 slots and a
        // fragment at position 1, position 1 reuses it.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // getItem is reached only when no cached fragment exists for the position.
        Fragment fragment = getItem(position);
        ErrorReporter.logDebug("Adding item #" + position + ": f=" + fragment);

        // Pads with nulls so set(position) is in range. With size 2 and position 4, nulls fill
        // slots 2 to 4 before the set.
        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // New pages start hidden; setPrimaryItem turns on only the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        ErrorReporter.logDebug("Removing item #" + position + ": f=" + object
                + " v=" + fragment.getView());
        // Clearing the slot makes the next instantiateItem for this position call getItem again
        // instead of returning the removed fragment.
        fragments.set(position, null);

        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Repeating the same fragment is a no-op, so visibility flags are toggled only on an
        // actual change.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);

            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            try {
                // The commit runs synchronously and does not throw when state is already saved, so
                // fragment views exist before the ViewPager continues.
                currentTransaction.commitNowAllowingStateLoss();
                currentTransaction = null;
            } catch (Throwable e) {

                // Errors are logged, not rethrown, and the failed transaction is dropped.
                currentTransaction = null;
                ErrorReporter.logError(e);
            }
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's view is the fragment's root view. Before the commit getView() is null, so
        // nothing matches yet.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stays null when no fragment qualifies, so nothing is saved.
        Bundle state = null;

        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // Fragments that are not added are skipped, and TransientFragment instances are never
            // saved, so getItem recreates them after restore.
            if (f != null && f.isAdded() && !(f instanceof TransientFragment)) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key is "f" plus the position, for example "f3"; restoreState parses the
                // digits after the f back into the index.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before any read so the saved fragment states can be
            // unmarshalled.
            bundle.setClassLoader(loader);
            // The restored entries fully replace the current list.
            fragments.clear();
            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    // A fragment the manager cannot find is logged; its slot stays null, so
                    // getItem builds it later.
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start hidden until setPrimaryItem picks the current
                        // one.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        ErrorReporter.logWarning("Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
