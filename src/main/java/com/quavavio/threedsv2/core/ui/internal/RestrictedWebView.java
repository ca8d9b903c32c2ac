/*
 * A WebView that fixes its settings in the constructor and then makes the standard public entry
 * points do nothing: setWebViewClient, loadData, loadDataWithBaseURL, loadUrl, setWebChromeClient
 * and addJavascriptInterface. The settings are images on, JavaScript off, file and content access
 * off, and wide viewport. Code in the same package drives the view only through setClient and
 * loadContent, which call the WebView superclass methods directly. Because getSettings returns
 * null, every setting has to be made in the constructor.
 */
package com.quavavio.threedsv2.core.ui.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.quavavio.threedsv2.common.Logger;

final class RestrictedWebView extends WebView{
    static {
        Logger.getLogger(RestrictedWebView.class);
    }

    public RestrictedWebView(Context context){
        this(context, null);
    }
    public RestrictedWebView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Settings are reached through super.getSettings because this class's own getSettings
        // override returns null.
        super.getSettings().setLoadsImagesAutomatically(true);
        super.getSettings().setJavaScriptEnabled(false);
        super.getSettings().setAllowFileAccess(false);
        super.getSettings().setAllowContentAccess(false);
        super.getSettings().setUseWideViewPort(true);
        super.getSettings().setCacheMode(2);
    }

    // The public loading and client setters are disabled; content and client
    // are only set through loadContent and setClient.
    @Override
    public final void setWebViewClient(WebViewClient webViewClient){
    }

    @Override
    public final void loadData(String data, @Nullable String mimeType, @Nullable String encoding){
    }

    @Override
    public final void loadDataWithBaseURL(@Nullable String baseUrl, String data, @Nullable String mimeType, @Nullable String encoding, @Nullable String historyUrl){
    }

    @Override
    public final void loadUrl(String url){
    }

    /**
     * This is the only way to install a WebViewClient, since the public setWebViewClient override
     * drops its argument.
     */
    protected final void setClient(WebViewClient client){
        super.setWebViewClient(client);
    }

    @Override
    public final void setWebChromeClient(WebChromeClient c){
    }

    /**
     * Loads the string through the superclass with a null base URL and a null history URL, because
     * the overridden public load methods do nothing.
     */
    protected final void loadContent(String data, @Nullable String mimeType, @Nullable String encoding){
        super.loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }


    @Override
    public final void addJavascriptInterface(Object object, String name){
    }

    // Hides the settings so they cannot be changed from outside.
    @Override
    public final WebSettings getSettings(){
        // Any caller outside the constructor gets null here, so callers must check the result
        // before using it.
        return null;
    }
}
