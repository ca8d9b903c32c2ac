package com.quavavio.threedsv2.ui;

import android.content.Context;
import android.text.TextUtils;

import com.nimbusds.jose.util.Base64URL;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the page that posts a challenge request to the ACS in the web view: a form that sends
 * itself on load, with the request (its "acsURL" taken out as the form's target) as the
 * base64url field "creq".
 */
final class PostPageBuilder {

    private PostPageBuilder() {
    }

    static String build(Context context, byte[] creqData) throws JSONException {
        JSONObject creq = new JSONObject(new String(creqData, StandardCharsets.UTF_8));
        String acsUrl = (String) creq.remove("acsURL");
        return "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                + TextUtils.htmlEncode(acsUrl) + "\"><input type=\"hidden\" name=\"creq\" value=\""
                + Base64URL.encode(creq.toString()) + "\"/></form></body></html>";
    }
}
