/*
 * Shows three offer pages in a swipeable pager, each a separate fragment that may receive one
 * offer URL, with a row of three dots that marks the current page. onCreate reads the URL list
 * from the intent extras first and then builds the header, which builds the pager, the dots and
 * the page listener in turn. This order puts the URLs in place before the adapter can create any
 * fragment. Selecting a page recolors the dots. Leaving by the back key or the header back button
 * sets the application's pre-auth flag to true.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.MplOffersFirstFragment;
import com.obrelia.mpl.fragments.MplOffersSecondFragment;
import com.obrelia.mpl.fragments.MplOffersThirdFragment;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Station Offers activity for specials.
 */

public class MplStationOffersActivity extends MplCoreActivity implements View.OnClickListener{
    private static final String TAG = MplStationOffersActivity.class.getSimpleName();
    private ImageButton backButton;
    private TextView headerText;
    private MplViewPager viewPager;
    private LinearLayout pageIndicatorLayout;
    /**
     * Replaced by the intent's "OFFERS_URL" list when that key exists, and can be null after that,
     * which getItem tolerates.
     */
    private List<String> offerUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_offers);
        loadOfferUrls();
        setupHeader();
    }

    private void setupHeader() {
        headerText = (TextView) findViewById(R.id.header_text);
        backButton = (ImageButton) findViewById(R.id.header_back_btn);
        headerText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.offers_header));
        setupViewPager();
    }

    private void loadOfferUrls() {
        Bundle extras = getIntent().getExtras();
        if(extras!=null && extras.containsKey("OFFERS_URL")) {
            offerUrls = extras.getStringArrayList("OFFERS_URL");
        }
    }

    private void setupViewPager() {
        viewPager = (MplViewPager) findViewById(R.id.tutorial_view_pager);
        // Keeps one page on each side of the current one alive, so from the middle page both
        // neighbours stay loaded.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setScrollDurationFactor(1.0);
        viewPager.setPageMargin(getResources().getInteger(R.integer.page_margin));
        OffersPagerAdapter pagerAdapter = new OffersPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicatorLayout = (LinearLayout) findViewById(R.id.offer_page_indicator_lyt);
        setupPageIndicators();
        setupPageListener();
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupPageIndicators() {
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels, rounded to nearest: at density 1.5 this is (int)(7.5 + 0.5) = 8
        // px, at density 2.0 it is (int)(10.5) = 10 px. The result becomes the left and right
        // padding of each dot.
        int pixels = (int)(5 * scale + 0.5f);
        // Adds exactly three dots, one per page from getCount; updatePageIndicator expects them to
        // be the layout's first three children.
        for (int i = 0; i <= 2; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.disable_circle);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(pixels, 0, pixels, 0);
            pageIndicatorLayout.addView(imageView);
        }
        // Highlights dot 0 here because the pager opens on page 0 without a selection event.
        updatePageIndicator(0);
    }

    private void updatePageIndicator(int currentPage) {
        // Positions of 3 or more are ignored, matching the three dots; for position 1 the loop
        // enables dot 1 and disables dots 0 and 2.
        if (currentPage < 3) {
            for (int i = 0; i <= 2; i++) {
                ImageView ivStepIndicator = (ImageView) pageIndicatorLayout.getChildAt(i);
                if (i == currentPage) {
                    ivStepIndicator.setImageResource(R.drawable.enabled__circle);
                } else {
                    ivStepIndicator.setImageResource(R.drawable.disable_circle);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super.onBackPressed closes the screen.
        FirstFuelApplication.getInstance().setPreAuthRequired(true);
        super.onBackPressed();
    }

    @Override
	protected void attachBaseContext(Context context) {
        super.attachBaseContext(Sydalio.wrap(context));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_btn:
                UiUtils.hideKeyboard(this, backButton);
                FirstFuelApplication.getInstance().setPreAuthRequired(true);
                onBackPressed();
                break;
        }
    }

    private class OffersPagerAdapter extends FragmentPagerAdapter {
        public OffersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle arguments = new Bundle();
            // A URL is attached only when the list has an entry at this position; with two URLs,
            // positions 0 and 1 get one each and the third fragment gets an empty Bundle.
            switch (position) {
                case 0:
                    if (offerUrls!=null && offerUrls.size()>0) {
                        arguments.putString("OFFERS_URL", offerUrls.get(0));
                    }
                    fragment = new MplOffersFirstFragment();
                    break;
                case 1:
                    if (offerUrls!=null && offerUrls.size()>1) {
                        arguments.putString("OFFERS_URL", offerUrls.get(1));
                    }
                    fragment  = new MplOffersSecondFragment();
                    break;
                case 2:
                    if (offerUrls!=null && offerUrls.size()>2) {
                        arguments.putString("OFFERS_URL", offerUrls.get(2));
                    }
                    fragment = new MplOffersThirdFragment();
                    break;
            }
            // Only positions 0 to 2 create a fragment; any other position returns null, but
            // getCount keeps the pager within those three.
            if (fragment != null) {
                fragment.setArguments(arguments);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages whatever the number of URLs, so pages without a URL still
            // appear.
            return 3;
        }
    }
}
