package com.dorderio.app.utilities;

import android.app.Activity;

import java.util.List;

/**
 * A screen that can connect a social network account: {@link #startOAuth} signs in to the app's service.
 * A Java interface, so a fragment's own getActivity() is its {@code activity}.
 */
public interface SocialNetworkAuthenticator {
    void startOAuth(App app);

    /** The screen's activity, null once it is gone. */
    Activity getActivity();

    void setProgressVisibility(int visibility);

    /** The pages step: the user picks which of the pages signed in to connect. */
    void selectPages(List<SocialAccount> pages);
}
