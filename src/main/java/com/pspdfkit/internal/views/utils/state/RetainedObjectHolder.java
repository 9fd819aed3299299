package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.internal.utilities.FragmentUtils;

/**
 * Utility class to retain objects over activity lifecycle.
 * Objects are retained in a non UI {@link Fragment} so the objects are delivered to the new instance by the framework.
 * This is usually done for long running tasks that we want to keep running even on rotations.
 * The new activity should call <see cref="RetainedObjectHolder#getRetainedObject()"/> to retrieve these objects.
 */
public class RetainedObjectHolder {

    @NonNull
    private final FragmentManager fragmentManager;
    @NonNull
    private final String fragmentTag;

    public RetainedObjectHolder(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
    }

    /**
     * <b>Must be called by the new instance of the activity.</b> Retrieves any retained objects from the old activity.
     *
     * @return Objects retained from the old activity, or null if there are none.
     */
    @Nullable
    public Object getRetainedObject() {
        RetainedFragment fragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment != null) {
            Object retainedObject = fragment.getRetainedObject();
            fragment.setRetainedObject(null);
            finish();
            return retainedObject;
        }

        return null;
    }

    /**
     * Retains the objects until <see cref="RetainedObjectHolder#getRetainedObject()"/> is called or <see cref="RetainedObjectHolder#finish()"/> is called.
     *
     * @param object Objects to retain.
     */
    public void retainObject(@Nullable Object object) {
        RetainedFragment fragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.setRetainedObject(object);
        } else if (object != null) {
            fragment = start();
            fragment.setRetainedObject(object);
        }
    }

    public void finish() {
        FragmentUtils.removeFragmentAllowingStateLoss(fragmentManager, fragmentTag, true);
    }

    @NonNull
    public RetainedFragment start() {
        RetainedFragment fragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = new RetainedFragment();
            FragmentUtils.addFragmentAllowingStateLoss(fragmentManager, fragment, fragmentTag, false);
        }

        return fragment;
    }

    public static class RetainedFragment extends Fragment {

        @Nullable
        private Object retainedObject;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getParentFragment() == null) {
                setRetainInstance(true);
            }
        }

        @Nullable
        public Object getRetainedObject() {
            return retainedObject;
        }

        public void setRetainedObject(@Nullable Object retainedObject) {
            this.retainedObject = retainedObject;
        }
    }

}
