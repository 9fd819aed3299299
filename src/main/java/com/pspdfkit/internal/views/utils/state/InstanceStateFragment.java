/*
 * A headless fragment, found or added by tag, that holds a Bundle of saved state for a listener.
 * On save it merges any bundle it still holds with what the listener writes. On create from saved
 * state it keeps the bundle, offers it to the listener, and drops it once the listener reports it
 * consumed. A listener set later still receives a pending bundle, so state reaches it whether it
 * attaches before or after restoration.
 */
package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.internal.utilities.FragmentUtils;

/**
 * Neat little fragment that manages instance state.
 */
public class InstanceStateFragment extends Fragment {

    @Nullable
    private InstanceStateListener listener;
    /**
     * The last bundle saved or restored that no listener has consumed yet; null means nothing is
     * pending.
     */
    @Nullable
    private Bundle savedInstanceState;

    @NonNull
    public static InstanceStateFragment start(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag) {
        InstanceStateFragment fragment = (InstanceStateFragment) fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = new InstanceStateFragment();
            // Adding with state loss allowed lets this run even after the host has saved its
            // state, and the tag makes later start calls return this same instance.
            FragmentUtils.addFragmentAllowingStateLoss(fragmentManager, fragment, fragmentTag, false);
        }

        return fragment;
    }

    public static void finish(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag) {
        FragmentUtils.removeFragment(fragmentManager, fragmentTag, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Carrying the earlier bundle forward keeps state no listener consumed across repeated
        // saves; keys the listener writes next overwrite equal keys from it.
        if (savedInstanceState != null) {
            outState.putAll(savedInstanceState);
        }

        if (listener != null) {
            listener.onSaveInstanceState(outState);
        }

        // Kept so that the next save or a later setListener can reuse it.
        savedInstanceState = outState;
    }

    private void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;

        // A true result means the listener consumed the bundle, so it is cleared; false keeps it
        // for the next listener or save.
        if (listener != null && listener.onRestoreInstanceState(savedInstanceState)) {
            this.savedInstanceState = null;
        }
    }

    public void setListener(@Nullable InstanceStateListener listener) {
        this.listener = listener;

        // Replays a pending bundle to a listener that attaches after onCreate.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }
}
