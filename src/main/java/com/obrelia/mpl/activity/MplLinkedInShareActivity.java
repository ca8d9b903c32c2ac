/*
 * Lets the user edit a comment and post it to LinkedIn as a share of an article. Tapping post
 * builds the request body with buildShareJson from the stored member URN, the escaped comment and
 * localized texts. It sends that body with the stored LinkedIn access token in an authorization
 * header. The screen finishes with RESULT_OK only on a successful HTTP response; a missing token,
 * an error response or a transport failure each finish it with RESULT_CANCELED, so the caller
 * learns the outcome through the activity result.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

public class MplLinkedInShareActivity extends MplCoreActivity implements View.OnClickListener {

    private EditText commentInput;
    private Button postButton;
    private ImageButton backButton;
    private RelativeLayout headerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkedin_share_lyt);
        initViews();
    }

    /**
     * this method will initialize the views
     */
    private void initViews() {

        commentInput = (EditText) findViewById(R.id.linkedin_share_header_tv);
        // Places the cursor after any text the layout puts in the field, so typing appends to it.
        commentInput.setSelection(commentInput.getText().length());
        postButton = (Button) findViewById(R.id.likedin_post_btn);
        postButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.share_header_back_btn);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        headerLayout=findViewById(R.id.header_lyt);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.linked_in_post_btn_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * this method will be called to share the post
     */
    private void sharePost() {
        String JsonRequest = buildShareJson();
        Logger2.log("jsonRequest", JsonRequest);
        // No app auth token is given to getService here, because this call is authorized by the
        // LinkedIn token header built below.
        CarWashApi client = ApiClient.getService("");
        String auth = PreferenceStore.getInstance(this).getString("LINKED_IN_ACCESS_TOKEN");
        // Without a stored token no request is made, and the screen closes with RESULT_CANCELED.
        if (!TextUtils.isEmpty(auth)) {
            // The string is parsed into a JsonObject because the service method takes a JSON
            // object body.
            Call<JsonObject> call = client.shareOnLinkedIn(RequestParams.buildAuthorizationHeader(auth), new JsonParser().parse(JsonRequest).getAsJsonObject());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Only a response with a successful HTTP status is returned to the caller
                    // as RESULT_OK.
                    if (response != null && response.isSuccessful()) {
                        Logger2.log("sharePostCall", "success");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                        Logger2.log("sharePostCall", "failure");
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Transport failures also cancel the screen, and are then logged and sent to
                    // analytics with an empty status code.
                    setResult(RESULT_CANCELED);
                    finish();
                    t.printStackTrace();
                    Logger2.log("sharePostCall", t.getLocalizedMessage());
                    Logger2.log("sharePostCall", t.getMessage());
                    new AnalyticsTracker().init(MplLinkedInShareActivity.this);
                    new AnalyticsTracker().logApiError(MplLinkedInShareActivity.class.getSimpleName(), "", t.getMessage(), true);
                }
            });
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @NonNull
    private String buildShareJson() {
        // The member URN is used as stored and placed after the urn:li:person: prefix in the
        // author field.
        String urn = PreferenceStore.getInstance(this).getString("LINKED_IN_URN");

        String shareCommentary = commentInput.getText().toString();
        // Only the logging differs for an empty comment; an empty comment still produces a share
        // with empty text.
        if (!TextUtils.isEmpty(shareCommentary)) {
            Logger2.log("comment", shareCommentary);
        } else {
            Logger2.logError("comment", null);
        }
        // Only the comment goes through escapeJson; the URN and the localized description, title
        // and store link are inserted as they are. The share is published with visibility limited
        // to connections.
        return "{     \"author\": \"urn:li:person:" + urn
                + "\",     \"lifecycleState\": \"PUBLISHED\",     \"specificContent\": {         \"com.linkedin.ugc.ShareContent\": {             \"shareCommentary\": {                 \"text\":\""
                + escapeJson(shareCommentary)
                + "\"            },             \"shareMediaCategory\": \"ARTICLE\" ,          \"media\":[           {             \"status\":\"READY\",             \"description\":{             \"text\":\""
                + Sydalio.getStringNoDefaultValue(this,R.string.linkedin_share_first_txt)
                + "\"             },             \"originalUrl\":\""
                + Sydalio.getStringNoDefaultValue(this,R.string.app_play_store_url)
                + "\",              \"title\":{                       \"text\":\""
                + Sydalio.getStringNoDefaultValue(this,R.string.linkedin_share_first_txt)
                + "\"                  }        }        ]      }    },     \"visibility\": {         \"com.linkedin.ugc.MemberNetworkVisibility\": \"CONNECTIONS\"     } }";
    }

    /**
     * Escapes a value so that it can be placed inside a JSON string literal
     */
    private static String escapeJson(String value) {
        // Gson writes the value as a quoted JSON string, escaping quotes, backslashes and control
        // characters, and the outer quotes are then cut off. Example: the input a"b becomes "a\"b"
        // and the result is a\"b, while an empty string gives back an empty string.
        String quoted = new JsonPrimitive(value).toString();
        return quoted.substring(1, quoted.length() - 1);
    }

    @Override
    public void onClick(View view) {
        // The two checks are independent, and a given view's id can match at most one of them.
        if (view.getId() == R.id.likedin_post_btn) {
            sharePost();
        }
        // header back button
        if (view.getId() == R.id.share_header_back_btn) {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
