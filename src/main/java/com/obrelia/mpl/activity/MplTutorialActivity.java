/*
 * Shows a paged tutorial whose page count and fragment set depend on orientation, screen class and
 * two app flags, with a row of dot indicators and next, done, skip and close controls. onCreate
 * sets the static pageCount first, and the adapter, the dots and the page listener all read it
 * afterwards. For the portrait cases picked in onCreate, a custom page transformer is installed
 * that fades titles, moves page images while a page scrolls, and starts timed view animations once
 * a page settles. On the notification page, a zoom-in starts a three-step chain of fade-ins
 * tracked in animStep, which ends by sliding the car away and fading the waves out one after
 * another. Finishing through done or skip outside help mode stores the first-time flag and opens
 * the base activity; in help mode the screen just closes.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.MplTutorialEndFragment;
import com.obrelia.mpl.fragments.MplTutorialFourFragment;
import com.obrelia.mpl.fragments.MplTutorialFuelFragment;
import com.obrelia.mpl.fragments.MplTutorialStartFragment;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mpl.views.MplViewPager;
import com.obrelia.mpl.views.TutorialPageTransformerBase;
import com.nineoldandroids.view.ViewHelper;

public class MplTutorialActivity extends MplCoreActivity implements View.OnClickListener {
    private Button doneButton, nextButton;
    private MplViewPager viewPager;
    private LinearLayout pageCircles;
    /**
     * Static, so every instance shares one value; onCreate must set it before the adapter,
     * createPageCircles and the page listener read it.
     */
    private static int pageCount;
    /**
     * fromHelp comes from the "from_help" intent extra and selects close-only behaviour.
     * leftAnimPending is set when page position 4 settles and cleared by the right-scroll handler,
     * so that handler only makes the mobile layout visible again once per settle.
     */
    private boolean fromHelp, leftAnimPending;
    private MplTextView skipButton;
    private TextView closeButton;
    /**
     * True while page position 3 is settled; it stops the left-scroll handler from moving the car
     * image during that state.
     */
    private boolean pageThreeActive;
    private RelativeLayout secondPageLayout;
    private View pumpView, linesView;
    /**
     * The six fade animations are only loaded by initAnimations; without that call they stay null.
     * The three fade-ins pace the wave sequence, the three fade-outs end it.
     */
    Animation fadeInAnimation1, fadeInAnimation2;
    private Animation fadeInAnimation3;
    Animation fadeOutAnimation1;
    private Animation fadeOutAnimation2, fadeOutAnimation3;
    private ImageView stationView;
    private RelativeLayout headerLayout;
    /**
     * Step values shared by animStep and the position checks in the transition helpers. stageFour
     * equals stageOne, so assigning it to animStep puts the wave sequence back at its first step.
     */
    private final int stageOne = 1;
    private final int stageTwo = 2;
    private final int stageThree = 3;
    private final int stageFour = 1;
    /**
     * Set when the slide-up on page position 4 ends and cleared when the left scroll starts its
     * fade-out, so each slide-up is undone at most once.
     */
    private boolean slideUpDone;

    /**
     * super is not called, so the default back handling does not run here; only the pending
     * transition is set. The screen is left through the header or done buttons.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.push_down_in,
                R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {

        // All four controls share this listener and are told apart by view id: the close text,
        // done, next and skip.
        if (v.getId() == R.id.header_left_txt) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().trackScreen(MplTutorialActivity.class.getSimpleName(), true);
            finish();
            overridePendingTransition(R.anim.no_anim,
                    R.anim.push_down);
        } else if (v.getId() == R.id.done_btn) {
            if (fromHelp) {
                finish();
                overridePendingTransition(R.anim.no_anim,
                        R.anim.push_down);
                new AnalyticsTracker();
                // The reported screen is 1-based: item 0 is sent as "Tutorial Screen 1".
                AnalyticsTracker.trackGetStarted("Tutorial Screen " + (viewPager.getCurrentItem() + 1), true);
            } else {
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker();
                AnalyticsTracker.trackGetStarted("Tutorial Screen " + (viewPager.getCurrentItem() + 1), true);
                Log.i("firebase", "get started --->"+"Tutorial Screen " + (viewPager.getCurrentItem() + 1));
                // Storing the first-time flag before starting the base activity lets later
                // launches see that the tutorial has been passed.
                PreferenceStore.getInstance(this).putBoolean("IS_FIRST_TIME", true);
                startActivity(new Intent(MplTutorialActivity.this, MplBaseActivity.class));
                overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                finish();

            }
        } else if (v.getId() == R.id.next_btn) {

            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackNext("Tutorial Screen " + (viewPager.getCurrentItem() + 1), true);

            // On the last page the next button is hidden, so in practice this only advances from
            // earlier pages; ViewPager itself clamps an item past the end to the last page.
            if (viewPager.getCurrentItem() <= pageCount - 1) {

                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        } else if (v.getId() == R.id.header_right_txt) {

            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackSkip("Tutorial Screen " + (viewPager.getCurrentItem() + 1), true);

            PreferenceStore.getInstance(this).putBoolean("IS_FIRST_TIME", true);
            startActivity(new Intent(MplTutorialActivity.this, MplBaseActivity.class));
            overridePendingTransition(R.anim.fade_in,
                    R.anim.fade_out);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The "whats_new" flag is written on every creation of this screen, before any layout
        // decision.
        PreferenceStore.getInstance(this).putBoolean("whats_new", true);
        if (UiUtils.isTablet()) {
            pageCount = 4;
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLayout = this.findViewById(R.id.header_lyt);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if ((!UiUtils.isTablet() || UiUtils.isSmallScreen()) && !UiUtils.isLandscape()) {
            UiUtils.setStatusBarColor(this, R.color.status_bar);
        } else if (UiUtils.isLandscape()) {
            UiUtils.setStatusBarColor(this, R.color.status_bar_color_splash);
        }
        if (AppConstants.SHOW_ALT_TUTORIAL)
            pageCount = 3;
        fromHelp = getIntent().getBooleanExtra("from_help", false);
        headerLayout = (RelativeLayout) findViewById(R.id.header_lyt);
        headerLayout.setBackgroundColor(Color.TRANSPARENT);
        viewPager = (MplViewPager) findViewById(R.id.tutorial_view_pager);
        // Both branches below assign pageCount, so this block decides the value the adapter uses.
        // Example: a portrait phone that is neither small nor wide takes the else branch, gets 3
        // pages and animations; a portrait tablet that is not high density, small or wide with the
        // skip flag off keeps 4 pages and no transformer; landscape always gets 2 pages.
        if (!UiUtils.isLandscape()) {
            pageCount = 4;
            if ((UiUtils.isSmallScreen() && !AppConstants.SKIP_SURVEY_FLOW) || UiUtils.isWideScreen()) {
                if (!UiUtils.isTablet() || UiUtils.isHighDensity() || AppConstants.SKIP_SURVEY_FLOW)
                    pageCount = 3;
                initAnimations();
            } else {
                if (!UiUtils.isTablet()) {
                    pageCount = 3;
                    initAnimations();
                } else if (UiUtils.isHighDensity() || AppConstants.SKIP_SURVEY_FLOW) {
                    pageCount = 3;
                    initAnimations();
                }
            }
        } else {
            pageCount = 2;
        }

        // The adapter is built after pageCount is final because getCount reads the static field
        // directly.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pageCircles = (LinearLayout) findViewById(R.id.tutorial_page_circles);
        viewPager.setAdapter(adapter);
        // Keeping one page on each side alive lets the transformer find views on the neighbouring
        // pages while scrolling.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setScrollDurationFactor(1);
        doneButton = (Button) findViewById(R.id.done_btn);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setTextColor(getResources().getColor(R.color.tutorial_next_btn_color));
        skipButton = (MplTextView) findViewById(R.id.header_right_txt);
        skipButton.setVisibility(View.VISIBLE);
        Sydalio.setText(skipButton, R.string.paypal_header_skip_text);
        skipButton.setTextColor(getResources().getColor(R.color.tutorial_skip_close_color));
        // In help mode the close text replaces skip, and on tablets it uses a different string
        // resource.
        if (fromHelp) {
            closeButton = (TextView) findViewById(R.id.header_left_txt);
            closeButton.setVisibility(View.VISIBLE);
            if (!UiUtils.isTablet())
                Sydalio.setText(closeButton, Sydalio.getStringNoDefaultValue(this, R.string.survey_close));
            else
                Sydalio.setText(closeButton, Sydalio.getStringNoDefaultValue(this, R.string.global_close_btn_txt));
            closeButton.setTextColor(getResources().getColor(R.color.tutorial_skip_close_color));
            closeButton.setOnClickListener(this);
            skipButton.setVisibility(View.GONE);
        }
        doneButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // Must run after setAdapter and after pageCount is final, since it builds one dot per page
        // and selects the first.
        createPageCircles();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // On the last page done replaces next and both skip and close are hidden; on any
                // other page next comes back and skip or close shows again depending on help mode.
                if (position == pageCount - 1) {
                    if (AppConstants.SHOW_ALT_TUTORIAL)
                        Sydalio.setText(doneButton, Sydalio.getStringNoDefaultValue(MplTutorialActivity.this.getResources(), R.string.tutorial3_nextbtn));
                    else
                        Sydalio.setText(doneButton, Sydalio.getStringNoDefaultValue(MplTutorialActivity.this.getResources(), R.string.get_started_btn));
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.setTextColor(getResources().getColor(R.color.tutorial_next_btn_color));
                    skipButton.setVisibility(View.GONE);
                    if (closeButton != null)
                        closeButton.setVisibility(View.GONE);

                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                    nextButton.setTextColor(getResources().getColor(R.color.tutorial_next_btn_color));
                    if (!fromHelp) {
                        skipButton.setVisibility(View.VISIBLE);
                    } else {
                        if (closeButton != null)
                            closeButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    int animStep = 1;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Installing the transformer here means page effects only exist in the configurations that
     * call this method. The views are looked up in the activity's hierarchy and can be null, which
     * the transformer code checks for the pump and station images.
     */
    private void initAnimations() {

        viewPager.setPageTransformer(true, new TutorialPageTransformer());
        secondPageLayout = (RelativeLayout) this.findViewById(R.id.tutorial_second_page);
        pumpView = findViewById(R.id.tutorial_pump_iv);
        stationView = (ImageView) findViewById(R.id.station_iv);
        fadeInAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        fadeInAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        fadeInAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);

        fadeOutAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_out);
        fadeOutAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_out);
        fadeOutAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_out);
    }

    private void createPageCircles() {
        // Converts 5dp to pixels with rounding: density 2.0 gives 5*2+0.5 = 10.5, cast to 10 px;
        // density 1.5 gives 7.5+0.5 = 8 px.
        final float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * scale + 0.5f);
        for (int i = 0; i <= pageCount - 1; i++) {
            ImageView circle = new ImageView(this);
            circle.setImageResource(R.drawable.disable_circle);
            circle.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            // Dots are added in page order, so child i of pageCircles belongs to page i, which
            // updateIndicator relies on.
            pageCircles.addView(circle);
        }
        updateIndicator(0);
    }

    private void updateIndicator(int position) {
        // Positions outside the page range leave the dots unchanged; otherwise exactly one dot,
        // the selected one, gets the enabled image.
        if (position < pageCount) {
            for (int i = 0; i <= pageCount - 1; i++) {
                ImageView iv = (ImageView) pageCircles.getChildAt(i);
                if (i == position) {
                    iv.setImageResource(R.drawable.enabled__circle);
                } else {
                    iv.setImageResource(R.drawable.disable_circle);
                }
            }
        }
    }


    /**
     * Runs on left scrolls. The caller fills the parameters by position, not by name:
     * pageTwoCarImv receives the page three car view, pageThreeCarImv the notification image,
     * mobileImv the four-page mobile layout and car1IMV the second page three car view.
     */
    private void applyPageTransition(int position, float positionOffset, View pageTwoCarImv, View pageThreeCarImv, View mobileImv, int pageWidth, View wave1, View wave2, View wave3, View car1IMV) {
        // At stage two the lines are hidden, and after 100 ms the pump is shown and moved by a
        // tenth of the page width times the offset. Example: width 1080 and offset 0.5 give
        // pageWidth/10 = 108 by integer division, translation -54 and alpha 0.9-0.5 = 0.4.
        if (position == stageTwo) {
            linesView.clearAnimation();
            linesView.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pumpView != null) {
                        pumpView.setVisibility(View.VISIBLE);
                        ViewHelper.setTranslationX(pumpView, -(pageWidth / 10 * positionOffset));
                        ViewHelper.setAlpha(pumpView, 0.9f - Math.abs(positionOffset));
                    }
                }
            }, 100);

        } else if (position == stageThree) {

            // Leaving stage three hides the car, the three waves and the second car, and stops
            // their running animations so the wave sequence shows nothing left over.
            pageThreeCarImv.setVisibility(View.INVISIBLE);
            pageThreeCarImv.clearAnimation();
            if (wave1 != null) {
                wave1.clearAnimation();
                wave1.setVisibility(View.INVISIBLE);
            }
            if (wave2 != null) {
                wave2.clearAnimation();
                wave2.setVisibility(View.INVISIBLE);
            }
            if (wave3 != null) {
                wave3.clearAnimation();
                wave3.setVisibility(View.INVISIBLE);
            }
            car1IMV.setVisibility(View.INVISIBLE);
            // Only when position 3 is not settled does the car follow the scroll, moved by a
            // quarter of the page width times the offset.
            if (!pageThreeActive) {
                pageTwoCarImv.setVisibility(View.VISIBLE);
                ViewHelper.setTranslationX(pageTwoCarImv, -(pageWidth / 4 * positionOffset));
            }
        } else if (position == 4) {

            // Only after the slide-up has finished: the mobile layout fades out over 1000 ms and
            // is made invisible when the fade ends, so it does not show again once the animation
            // is cleared.
            if (slideUpDone) {
                slideUpDone = false;
                Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                fadeout.setDuration(1000);
                mobileImv.clearAnimation();
                mobileImv.setAnimation(fadeout);
                fadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mobileImv.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        // On current items 2 and 3 the pump is removed from layout whatever branch ran above, so a
        // pump shown by the delayed runnable can appear from a later callback.
        if (viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3) {
            Log.i("test", "Tutorial postion right--> " + viewPager.getCurrentItem());
            if (pumpView != null) {
                pumpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Page slide to Right side
     */
    private void applyPageSlideTransition(int position, float positionOffset, View pageTwoCarImv, int pageWidth, View pageThreeCarImv, View pageForenewLayout) {
        if (position == stageOne) {
            if (stationView != null) {
                // The station image fades as the offset grows: alpha 0.7 at offset 0 and 0.2 at
                // offset 0.5.
                ViewHelper.setAlpha(stationView, 0.7f - Math.abs(positionOffset));
            }
        } else if (position == stageTwo) {
            linesView.setVisibility(View.INVISIBLE);
            if (pumpView != null) {
                pumpView.setVisibility(View.VISIBLE);

                ViewHelper.setAlpha(pumpView, 0.7f - Math.abs(positionOffset));

                // Moves the pump by a twentieth of the page width times the offset, e.g. width
                // 1080 and offset 0.5 give 54 * 0.5 = 27 px.
                ViewHelper.setTranslationX(pumpView, pageWidth / 20 * positionOffset);
            }
        } else if (position == stageThree) {

            // Restores the view once after the position 4 settle set leftAnimPending, clearing its
            // animation so it stays visible.
            if (pageForenewLayout != null && leftAnimPending) {
                pageForenewLayout.clearAnimation();
                pageForenewLayout.setVisibility(View.VISIBLE);
                leftAnimPending = false;
            }
            if (pageThreeCarImv != null)
                pageThreeCarImv.setVisibility(View.INVISIBLE);
        }
        if (viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3) {
            Log.i("test", "Tutorial postion left --> " + viewPager.getCurrentItem());
            if (pumpView != null) {
                pumpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades titles and forwards scrolls to the two helpers depending on direction; when the base
     * class reports neither direction, it starts the settle animation for that page position.
     */
    private class TutorialPageTransformer extends TutorialPageTransformerBase {

        /**
         * Restarts a 400 ms fade-in of the lines image; both parameters are unused.
         */
        private void showLinesAnimation(float positionOffset, int pageWidth) {
            if (linesView != null) {
                linesView.setVisibility(View.VISIBLE);
                linesView.clearAnimation();
                Animation linesAnim = AnimationUtils.loadAnimation(MplTutorialActivity.this, R.anim.fade_in);
                linesAnim.setDuration(400);
                linesView.setAnimation(linesAnim);
            }
        }

        @Override
        protected void transformPage(View view, int position, float positionOffset) {


            int pageWidth = view.getWidth();
            final View pageTitle = view.findViewById(R.id.tutorial_page_title);
            final View pageSubTitle = view.findViewById(R.id.tutorial_page_sub_title);
            final View pageTwoCarImv = view.findViewById(R.id.tutorial_car_iv);

            final View pageThreeCarImv = view.findViewById(R.id.tutorial_page_three_car_iv);
            final View pageThreeCarNewImv = view.findViewById(R.id.tutorial_page_three_car_iv1);
            final View pageThreeNotificationImg = view.findViewById(R.id.tutorial_page_three_notification_iv);

            final View pageForenewLayout = view.findViewById(R.id.tutorial_four_mobile_iv);
            // linesView is a shared field reassigned on every call, so it points to the lines
            // view, or null, of the page transformed last; the two helpers read it through that
            // field.
            linesView = view.findViewById(R.id.tutorial_lines_iv);
            final View wave1 = view.findViewById(R.id.notification_wave_icon1);
            final View wave2 = view.findViewById(R.id.notification_wave_icon2);
            final View wave3 = view.findViewById(R.id.notification_wave_icon3);
            // Pages the base class reports as off screen get no change at all.
            if (TutorialPageTransformer.isOnScreen(positionOffset)) {
                if (TutorialPageTransformer.isScrollingLeft(positionOffset)) {

                    setViewsAlpha(positionOffset, pageTitle, pageSubTitle);

                    secondPageLayout.setVisibility(View.VISIBLE);
                    applyPageTransition(position, positionOffset, pageThreeCarImv, pageThreeNotificationImg, pageForenewLayout, pageWidth, wave1, wave2, wave3, pageThreeCarNewImv);
                } else if (TutorialPageTransformer.isScrollingRight(positionOffset)) {
                    applyPageSlideTransition(position, positionOffset, pageForenewLayout, pageWidth, pageThreeNotificationImg, pageThreeCarNewImv);

                } else {

                    // Settled position 1: after 500 ms the car slides from -800 px to -80 px over
                    // one second, and setFillAfter keeps it at -80.
                    if (position == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pageTwoCarImv != null) {

                                    pageTwoCarImv.setVisibility(View.VISIBLE);
                                    TranslateAnimation animation = new TranslateAnimation(-800f, -80f, 0f, 0f);
                                    animation.setDuration(1000);
                                    animation.setFillAfter(true);
                                    pageTwoCarImv.setAnimation(animation);
                                }
                            }
                        }, 500);

                    } else if (position == 2) {
                        // Resetting animStep to 1 here lets the wave sequence start again from its
                        // first step when page position 3 settles next.
                        pageThreeActive = false;
                        animStep = 1;
                        secondPageLayout.setVisibility(View.VISIBLE);

                        showLinesAnimation(positionOffset, pageWidth);

                    } else if (position == 3) {
                        // Marks the notification page as active, shows the second car and starts
                        // the notification chain 100 ms later. The page three car view arrives in
                        // animateNotification as stationView and the second car as rightCarView.
                        pageThreeActive = true;
                        pageThreeNotificationImg.setVisibility(View.INVISIBLE);
                        pageThreeCarNewImv.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                animateNotification(pageThreeCarImv, pageThreeCarNewImv, pageThreeNotificationImg, wave1, wave2, wave3);
                            }
                        }, 100);
                    } else if (position == 4 && !slideUpDone) {
                        leftAnimPending = true;
                        if (pageForenewLayout != null) {
                            pageForenewLayout.clearAnimation();
                            pageForenewLayout.setVisibility(View.VISIBLE);
                            Animation slide_up = AnimationUtils.loadAnimation(MplTutorialActivity.this, R.anim.slide_up);
                            slide_up.setFillAfter(true);
                            pageForenewLayout.setAnimation(slide_up);
                            slide_up.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    slideUpDone = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Step of the wave chain: shows and restarts animatedView, and on each animation end advances
     * animStep and calls itself with the views rotated. From animateNotification with waves w1,
     * w2, w3: step 1 fades in w1, step 2 w2, step 3 w3; after step 3 and a 2000 ms delay, the car
     * slides 10000 px right over 2 s and w1, w2, w3 fade out at 0, 200 and 400 ms. A null view
     * stops the chain.
     */
    final void startAnimatedSequence(final View animatedView, Animation animation, final View animatedView2, final View carIMV, final View waveDigigrid) {
        if (animatedView == null) {
            return;
        }
        Logger2.log("startAnimation", (Object) "startAnimation");
        animatedView.setVisibility(View.VISIBLE);
        animatedView.clearAnimation();
        animatedView.setAnimation(null);
        // The fade-in animations are shared fields, so each call replaces their listener; only the
        // latest step's listener reacts when one ends.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger2.log("onAnimationStart", (Object) "onAnimationStart");
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.log("onAnimationEnd", (Object) "onAnimationEnd");
                if (animStep == stageOne) {
                    animStep = stageTwo;
                    startAnimatedSequence(carIMV, fadeInAnimation1, animatedView2, animatedView, waveDigigrid);
                } else if (animStep == stageTwo) {
                    animStep = stageThree;
                    startAnimatedSequence(waveDigigrid, fadeInAnimation2, animatedView2, carIMV, animatedView);
                } else if (animStep == stageThree) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TranslateAnimation animation = new TranslateAnimation(0f, 10000f, 0f, 0f);
                            animation.setDuration(2000);
                            animation.setFillAfter(true);
                            animatedView2.setAnimation(animation);
                            animatedView.clearAnimation();
                            carIMV.clearAnimation();
                            waveDigigrid.clearAnimation();
                            playDelayedAnimations(carIMV,waveDigigrid,animatedView,fadeOutAnimation1);
                            // Setting animStep back to the first step lets a later notification
                            // run start a new chain.
                            animStep = stageFour;
                        }
                    }, 2000);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animatedView.startAnimation(animation);

    }


    /**
     * Staggers three fade-outs: the first view at once with the passed animation, the second after
     * 200 ms and the third after 400 ms with the stored fade-outs.
     */
    final void playDelayedAnimations(final View mainAnimatedView, final View secondAnimatedView, final View thirdAnimatedView, Animation animation) {
        mainAnimatedView.setAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                secondAnimatedView.setAnimation(fadeOutAnimation2);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                thirdAnimatedView.setAnimation(fadeOutAnimation3);
            }
        }, 400);
    }


    /**
     * Hides the station view and shows the second car and the notification image, then zooms the
     * notification in; when the zoom ends the wave chain starts with wave1 and the fade-in stored
     * third.
     */
    private void animateNotification(final View stationView, final View rightCarView, final View notificationImg, final View wave1, final View wave2, final View wave3) {
        rightCarView.clearAnimation();
        rightCarView.setVisibility(View.VISIBLE);
        stationView.setVisibility(View.INVISIBLE);
        notificationImg.setVisibility(View.VISIBLE);
        notificationImg.clearAnimation();
        Animation zoominAnimator = AnimationUtils.loadAnimation(MplTutorialActivity.this, R.anim.fade_in_zoom_in);
        zoominAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wave1.clearAnimation();
                Logger2.log("onAnimationEnd", (Object) "pageThreeNotificationImg");
                startAnimatedSequence(wave1, fadeInAnimation3, rightCarView, wave2, wave3);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        notificationImg.setAnimation(zoominAnimator);
    }


    /**
     * Uses a state adapter so pages can be destroyed and recreated while scrolling, and reads the
     * static pageCount for its size.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            // Tablets that are neither high density nor in skip mode get Start, Fuel, End, Four;
            // every other configuration gets Start, End, Four. Position 3 is only reached when
            // pageCount is 4, and positions past the last case return null.
            switch (position) {
                case 0:
                    return new MplTutorialStartFragment();
                case 1: {
                    if (!UiUtils.isTablet() || UiUtils.isHighDensity() || AppConstants.SKIP_SURVEY_FLOW) {
                        return new MplTutorialEndFragment();
                    } else {
                        return new MplTutorialFuelFragment();
                    }
                }
                case 2: {
                    if (!UiUtils.isTablet() || UiUtils.isHighDensity() || AppConstants.SKIP_SURVEY_FLOW) {
                        return new MplTutorialFourFragment();
                    } else {
                        return new MplTutorialEndFragment();
                    }

                }
                case 3:
                    return new MplTutorialFourFragment();
                default:
                    return null;
            }
        }
    }

    /**
     * Titles fade in step with the scroll: offset 0.25 gives alpha 0.75 for both title and
     * subtitle, while missing views are skipped.
     */
    private void setViewsAlpha(float positionOffset, View pageTitle, View pageSubTitle) {
        if (pageTitle != null) {
            ViewHelper.setAlpha(pageTitle, 1.0f - Math.abs(positionOffset));
        }
        if (pageSubTitle != null) {
            ViewHelper.setAlpha(pageSubTitle, 1.0f - Math.abs(positionOffset));
        }
    }

    /**
     * The context passed to super becomes this activity's base context, so resource and
     * system-service lookups use the wrapped one.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

}
