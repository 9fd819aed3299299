/*
 * Hosts social sign-in for activities built on ToolbarActivity. Most SignIn methods check their
 * required arguments and forward to SignIn.DefaultImpls, passing the activity itself so the shared
 * logic reads and writes its fields through the getters and setters. The lifecycle callbacks feed
 * DefaultImpls in a fixed order around the super calls. Every way of launching another activity
 * first hides the progress bubble, and a separate method posts the account settings form with an
 * optional password.
 */
package com.dorderio.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;

import androidx.lifecycle.LifecycleOwnerKt;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.SessionModes;
import com.dorderio.core.base.DefaultPreferencesKtKt;
import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.ErrorReporterKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;

/**
 * Activity base that holds the sign-in state fields and hands almost every SignIn call to
 * SignIn.DefaultImpls.
 */
public abstract class SocialSignInActivity extends ToolbarActivity implements SignIn {

    /**
     * Plain holders that the interface getters and setters expose to SignIn.DefaultImpls.
     */
    public boolean loginInProgress;
    /**
     * Set and read only through setFbCallbacks and getFbCallbacks; it stays null until the setter
     * is called, and onStop passes whatever it holds.
     */
    public CallbackManager fbCallbacks;
    /**
     * Held the same way for the Google client getter and setter, and null until set.
     */
    public GoogleApiClient googleApiClient;

    /**
     * DefaultImpls.onCreateView runs first. The app bar is then tinted with the primary color only
     * when SessionModes.tintsAppBar holds and the activity has an app bar.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        SignIn.DefaultImpls.onCreateView(this);

        if (SessionModes.tintsAppBar()) {
            AppBarLayout abl = getAppBar();
            if (abl != null)
                abl.setBackgroundColor(ResourcesKtKt.getPrimaryColor(this));
        }
    }

    @Override
    public boolean getLoginInProgress() {
        return loginInProgress;
    }

    @Override public void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }

    /**
     * Looked up in the layout on every call; it can be null, and showProgress and hideProgress
     * both allow for that.
     */
    @Override public View getProgressBubble() {
        return getActivity().findViewById(R.id.progressBubble);
    }

    @Override public boolean isSignInAllowed() {
        return SignIn.DefaultImpls.isSignInAllowed(this);
    }

    /**
     * Posts the settings form with the email stored under "user_email" in the default preferences.
     * A non-null pw is sent as both password and confirmPassword. A null pw leaves both fields
     * out, so only privateProfile "1" and an empty save field go with the email. Progress is shown
     * before the request, and the response goes to a callback built with this activity and pw.
     */
    public void updateSettingsAndEnter(String pw) {
        showProgress();

        okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
        body.add("emailAddress", DefaultPreferencesKtKt.getString(DefaultPreferencesKtKt.getDefaultPreferences(), "user_email"));

        if (pw != null) {
            body.add("password", pw);
            body.add("confirmPassword", pw);
        }

        body.add("privateProfile", "1");
        body.add("save", "");

        // The request is given the activity's lifecycle scope, and the FirestarterK object itself
        // is not kept.
        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(this), "account/settings", null, null, body.build(), false, MethodType.POST, new SocialSignIn$updateSettingsAndEnter$1(this, pw));
    }

    @Override public boolean hasPendingSignIn() {
        return SignIn.DefaultImpls.hasPendingSignIn(this);
    }

    /**
     * Social sign-in counts as in use only outside limited mode and only when the layout contains
     * the Google button; onStop uses this check.
     */
    @Override public boolean usesSocialSignIn() {
        return !SessionModes.isLimitedMode() && getGoogleButton() != null;
    }

    /**
     * Null when the layout has no such view or when the view is not a TextView.
     */
    @Override public TextView getFacebookButton() {
        View view = getActivity().findViewById(R.id.bLoginFacebook);
        return (view instanceof TextView)?(TextView)view:(TextView)null;
    }

    @Override public View getGoogleButton() {
        return getActivity().findViewById(R.id.bLoginGoogle);
    }

    /**
     * Returning this lets DefaultImpls reach the activity's views and fields through the
     * interface.
     */
    @Override public SocialSignInActivity getActivity() {
        return this;
    }

    @Override public CallbackManager getFbCallbacks() {
        return fbCallbacks;
    }

    @Override public void setFbCallbacks(CallbackManager callbacks) {
        fbCallbacks = callbacks;
    }

    @Override public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override public void setGoogleApiClient(GoogleApiClient client) {
        googleApiClient = client;
    }

    /**
     * A click goes through signIn, so overriding signIn changes click handling as well.
     */
    @Override public void onSignInClicked() {
        signIn();
    }

    @Override public void signIn() {
        SignIn.DefaultImpls.signIn(this);
    }

    @Override public void resetSocialSignIn() {
        SignIn.DefaultImpls.resetSocialSignIn(this);
    }

    @Override public void hideProgress() {
        View pb = getProgressBubble();
        if (pb != null)
            pb.setVisibility(View.GONE);
    }

    @Override public void showProgress() {
        View pb = getProgressBubble();
        if (pb != null)
            pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void signInWithFacebook(AccessToken token, String signUpAs, String skip, boolean silent, String headline, String info, Boolean showToast) {
        // A null token never reaches DefaultImpls, because the branch ends in throw null, which
        // raises NullPointerException. The other forwarding methods guard their required arguments
        // the same way.
        if (token == null) {
            Intrinsics.a("token");
            throw null;
        }
        SignIn.DefaultImpls.signInWithFacebook(this, token, signUpAs, skip, silent, headline, info, showToast);
    }

    @Override
    public void onFacebookToken(AccessToken token, String signUpAs, String skip) {
        if (token == null) {
            Intrinsics.a("token");
            throw null;
        }
        SignIn.DefaultImpls.handleFacebookToken(this, token, signUpAs, skip);
    }

    @Override
    public void requestSignIn(String email, String password, String firstName, String lastName, boolean silent, String signUpAs, Boolean showToast, Function1<? super Response, Unit> callback) {
        if (callback == null) {
            Intrinsics.a("callback");
            throw null;
        }
        SignIn.DefaultImpls.requestSignIn(this, email, password, firstName, lastName, silent, signUpAs, showToast, callback);
    }

    /**
     * Unlike the other forwards, this one passes no activity, only the result, status and
     * endpoint.
     */
    @Override public void onResponse(Object result, int status, String endpoint) {
        if (endpoint == null) {
            Intrinsics.a("endpoint");
            throw null;
        }
        SignIn.DefaultImpls.onResponse(result, status, endpoint);
    }

    @Override public void reportFlow(String flow, int responseCode, String type, String subtype) {
        if (flow == null) {
            Intrinsics.a("flow");
            throw null;
        }
        SignIn.DefaultImpls.reportFlow(this, flow, responseCode, type, subtype);
    }

    /**
     * Only flow, reason and title must be non-null. callbackMessage, network, message, the
     * throwable and the button action may all be null.
     */
    @Override
    public void onSignInError(String flow, String reason, String callbackMessage, String network, String title, String message, Throwable t, Function0<Unit> button) {
        if (flow == null) {
            Intrinsics.a("flow");
            throw null;
        }
        if (reason == null) {
            Intrinsics.a("reason");
            throw null;
        }
        if (title == null) {
            Intrinsics.a("title");
            throw null;
        }
        SignIn.DefaultImpls.onSignInError(this, flow, reason, callbackMessage, network, title, message, t, button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is created by super first, and only then does SignIn.DefaultImpls run.
        super.onCreate(savedInstanceState);
        SignIn.DefaultImpls.onCreate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A failure inside super is logged and swallowed so SignIn.DefaultImpls still receives
        // the result.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            ErrorReporterKt.log(6, t);
        }
        SignIn.DefaultImpls.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        // The Facebook callbacks are handed over before super.onStop, and only when
        // usesSocialSignIn holds.
        if (usesSocialSignIn())
            SignIn.DefaultImpls.onStop(getFbCallbacks());
        super.onStop();
    }

    @Override public boolean handleBackPressed() {
        // The base class gets the first chance, and SignIn.DefaultImpls is asked only when it
        // declines.
        return super.handleBackPressed() || SignIn.DefaultImpls.handleBackPressed(this);
    }

    @Override public void signInWithGoogle(GoogleSignInAccount account, boolean silent, String headline, String info, Boolean showToast) {
        if (account == null) {
            Intrinsics.a("account");
            throw null;
        }
        SignIn.DefaultImpls.signInWithGoogle(this, account, silent, headline, info, showToast);
    }

    @Override public void onGoogleAccount(GoogleSignInAccount account) {
        if (account == null) {
            Intrinsics.a("googleAccount");
            throw null;
        }
        SignIn.DefaultImpls.handleGoogleAccount(this, account);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (intent == null) {
            Intrinsics.a("intent");
            throw null;
        }
        // Hiding the bubble before the launch means the progress indicator is not left showing
        // when another activity is started from here, including launches that return a result.
        hideProgress();
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            Intrinsics.a("intent");
            throw null;
        }
        hideProgress();
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent == null) {
            Intrinsics.a("intent");
            throw null;
        }
        hideProgress();
        super.startActivity(intent);
    }

    /**
     * child and intent are both required here; the launch follows the same hide-then-start order
     * as the other start methods.
     */
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        if (child == null) {
            Intrinsics.a("child");
            throw null;
        }
        if (intent == null) {
            Intrinsics.a("intent");
            throw null;
        }
        hideProgress();
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    /**
     * Only intent is checked here; fragment is passed to super as given.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (intent == null) {
            Intrinsics.a("intent");
            throw null;
        }
        hideProgress();
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }
}
