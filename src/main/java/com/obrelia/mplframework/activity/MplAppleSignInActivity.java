package com.obrelia.mplframework.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.activity.MplCoreActivity;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mplframework.R;
import com.sydalio.android.$InternalALPlugin;

import java.text.ParseException;

/**
 * Sign in with Apple, in a web view: Apple's page for the app's client id returns to the app's
 * redirect address with an identity token, whose user id and e-mail are stored for the social
 * sign-in (CommonUtils.getAppleSignInVerifyUserRequest). The result carries REQUEST_CODE 138.
 */
public class MplAppleSignInActivity extends MplCoreActivity {

    private static final String APPLE_AUTHORIZE_URL = "https://appleid.apple.com/auth/authorize";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apple_sign_in);
        String redirect = $InternalALPlugin.getStringNoDefaultValue(this, R.string.apple_redirect_uri);
        WebView webView = findViewById(R.id.apple_sign_in_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (!url.toString().startsWith(redirect)) {
                    return false;
                }
                storeUser(url.getQueryParameter("id_token"));
                return true;
            }
        });
        webView.loadUrl(Uri.parse(APPLE_AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", FirstFuelApplication.getInstance().getMplAppleClientId())
                .appendQueryParameter("redirect_uri", redirect)
                .appendQueryParameter("response_type", "code id_token")
                .appendQueryParameter("scope", "name email")
                .build().toString());
    }

    /** The token's subject (the user id) and e-mail are stored; the screen returns either way. */
    private void storeUser(String idToken) {
        PreferenceStore store = PreferenceStore.getInstance(this);
        store.putString("Apple Sign In UID", null);
        try {
            if (idToken != null) {
                JWTClaimsSet claims = SignedJWT.parse(idToken).getJWTClaimsSet();
                store.putString("Apple Sign In UID", claims.getSubject());
                store.putString("Apple Sign In Email", claims.getStringClaim("email"));
            }
        } catch (ParseException e) {
            // not a token: no user is stored, and the dashboard signs no one in
        }
        setResult(RESULT_OK, new Intent().putExtra("REQUEST_CODE", 138));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }
}
