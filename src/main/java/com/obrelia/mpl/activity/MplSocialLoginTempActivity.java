/*
 * Shows one of three sign-in images, chosen by the TEMP_SOCIAL_MEDIA_FLOW extra. When the image is
 * tapped, it forwards the same value to MplSocialLoginFinalScreenActivity and closes itself.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

public class MplSocialLoginTempActivity extends MplCoreActivity implements View.OnClickListener {
    private ImageView socialMediaImage;
    /**
     * Stays 0 when the extra is missing, which selects the first image.
     */
    private int socialMediaFlow;


    private void setSocialMediaImage(int socialMediaFlow){
        // Only the values 0 to 2 change the image; any other value keeps whatever the layout sets.
        switch(socialMediaFlow){
            case 0:
                socialMediaImage.setImageResource(R.drawable.fb_login_first_screen);
                break;
            case 1:
                socialMediaImage.setImageResource(R.drawable.twitter_login_first_screen);
                break;
            case 2:
                socialMediaImage.setImageResource(R.drawable.linkedin_login_first_screen);
                break;
        }
    }
    private  void setupImageClickListener() {
        socialMediaImage = findViewById(R.id.social_media_imageView);
        socialMediaImage.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.social_media_imageView){
            Intent intent = new Intent(MplSocialLoginTempActivity.this,
                    MplSocialLoginFinalScreenActivity.class);
            // The flow value is passed on unchanged, so the next screen gets the same choice.
            intent.putExtra("TEMP_SOCIAL_MEDIA_FLOW", socialMediaFlow);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_login_temp_lyt);
        // The image view must be looked up before setSocialMediaImage uses it, and the extra must
        // be read before the image is chosen.
        setupImageClickListener();
        readSocialMediaFlow();
        setSocialMediaImage(socialMediaFlow);
    }

    /**
     * Reads the social media flow from the launch extras.
     *
     * <p>
     * Will be called from onCreate.
     * </p>
     */
    private void readSocialMediaFlow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("TEMP_SOCIAL_MEDIA_FLOW")) {
                socialMediaFlow = bundle.getInt("TEMP_SOCIAL_MEDIA_FLOW");
            }

        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
