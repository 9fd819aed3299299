/*
 * Binds one listener to the tagged InstanceStateFragment so the listener's state is saved and
 * restored through that fragment. start finds or adds the fragment and attaches the listener.
 * restoreState attaches only to a fragment that already exists and never adds one. saveState runs
 * a save into a fresh bundle, which the fragment then keeps as its pending state.
 */
package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * Slim wrapper around {@link InstanceStateFragment}.
 */
public class SavedStateHelper {

    @NonNull
    private final FragmentManager fragmentManager;
    @NonNull
    private final String fragmentTag;
    @NonNull
    private final InstanceStateListener listener;

    public SavedStateHelper(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag, @NonNull InstanceStateListener listener) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
        this.listener = listener;
    }

    @NonNull
    public InstanceStateFragment start() {
        final InstanceStateFragment instanceStateFragment = InstanceStateFragment.start(fragmentManager, fragmentTag);
        // Setting the listener here also replays any bundle the fragment restored earlier.
        instanceStateFragment.setListener(listener);
        return instanceStateFragment;
    }

    @SuppressWarnings("unused")
    public void finish() {
        InstanceStateFragment.finish(fragmentManager, fragmentTag);
    }

    /**
     * Restores the saved state by attaching the listener to an existing state fragment.
     */
    public void restoreState() {
        updateListener();
    }

    /**
     * Saves the current state into the state fragment.
     */
    public void saveState() {
        final InstanceStateFragment instanceStateFragment = start();
        // The fresh bundle gets any pending state plus what the listener writes, and the fragment
        // keeps it; nothing is returned to the caller.
        instanceStateFragment.onSaveInstanceState(new Bundle());
    }

    private void updateListener() {
        // Lookup only, so restoreState does nothing when no fragment with this tag exists.
        final InstanceStateFragment instanceStateFragment = (InstanceStateFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (instanceStateFragment != null) {
            instanceStateFragment.setListener(listener);
        }
    }

}
