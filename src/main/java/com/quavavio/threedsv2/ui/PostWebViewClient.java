package com.quavavio.threedsv2.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Follows the ACS pages in the post web view: when a page's text is the transaction's JSON result
 * (it carries "transStatus"), the screen is handed that result.
 */
final class PostWebViewClient extends WebViewClient {

    private final PostWebViewActivity activity;

    PostWebViewClient(PostWebViewActivity activity, WebView webView) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.evaluateJavascript("document.body ? document.body.innerText : ''", value -> {
            try {
                Object text = new JSONTokener(value).nextValue();
                JSONObject result = new JSONObject(String.valueOf(text));
                if (result.has("transStatus")) {
                    activity.handleResponse(result);
                }
            } catch (JSONException notResult) {
                // an ACS page, not the result yet
            }
        });
    }
}
