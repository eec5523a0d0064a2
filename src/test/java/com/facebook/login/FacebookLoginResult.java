// Test helper: the result Facebook's login activity hands back for the request the app made (its builder is package-private).
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

public final class FacebookLoginResult {
    private FacebookLoginResult() {
    }

    /** The intent FacebookActivity returns when the user allowed the login and Facebook gave the token. */
    public static Intent granted(Intent asked, AccessToken token) {
        LoginClient.Request request = asked.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
