/*
 * Loads the page named by the "url" intent extra into a WebView. The WebView runs JavaScript, fits
 * the page to the screen width and blocks file and content access. Links clicked in the page load
 * in the same view.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

public class MplOfferDetailsActivity extends AppCompatActivity  {

    private String offerUrl;
    private WebView offerWebView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_details);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // With no extras, offerUrl stays null when passed to loadUrl.
            offerUrl = b.getString("url");
        }

        offerWebView = (WebView) findViewById(R.id.load_url);


        WebSettings webSettings = offerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport zooms the page out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        offerWebView.loadUrl(offerUrl);

        offerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
