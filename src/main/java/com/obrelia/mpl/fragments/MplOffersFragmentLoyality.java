/*
 * Drives an AndroidX Fragment screen of loyalty offers and switches between three layouts: card
 * not added, card awaiting verification, and card added with offers. Two asynchronous Retrofit
 * requests, each sent with the stored user id and a bearer token, supply the data. The
 * redemption-offers response fills the offer list, points and card alias. The customer-details
 * response fills the visit-progress grid and footer text. Layout choices read and write loyalty
 * flags held on the FirstFuelApplication singleton, so a response can change what later calls
 * show. Each child activity is started with request code 124, and onActivityResult uses that code
 * to reload or re-evaluate the card state.
 */
package com.obrelia.mpl.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.LoyaltyLoginActivity;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.NectarConfirmationActivity;
import com.obrelia.mpl.activity.TrumpLoginActivity;
import com.obrelia.mpl.adapter.OffersAdapter;
import com.obrelia.mpl.adapter.VisitProgressAdapter;
import com.obrelia.mpl.adapter.EarnPointsAdapter;
import com.obrelia.mpl.model.EarnPoints;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.offers.OfferFooterList;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.model.offers.RedemptionOffers;
import com.obrelia.mpl.model.offers.ResponseData;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplTextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.DigitalCardDialogFragment;
import unnamed.OfferDetailsDialogFragment;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.WHITE;

/**
 * The offer adapter calls back through OfferClickListener, and the offer details dialog reaches
 * the fragment through EcouponRefreshListener. View clicks from several layouts share one onClick,
 * which tells them apart by view id.
 */
public class MplOffersFragmentLoyality extends Fragment implements View.OnClickListener, OffersAdapter.OfferClickListener, OfferDetailsDialogFragment.EcouponRefreshListener {

    private LinearLayout mOffersLayout;
    private LinearLayout mOffersLyt;
    private RecyclerView mOffersCouponsRecyclerView;
    private OffersAdapter mOffersAdapter;
    private ExpandableListView mOffersPointsListView;
    /**
     * Bound in initUI and hidden there at once. No other method shows it again.
     */
    private RelativeLayout loyalityCardLyt;
    private LinearLayout mDCSectionLyt;
    /**
     * Bound in initUI but never written to afterwards.
     */
    private MplTextView rewardsAmount;
    /**
     * The button's current text also works as state: onClick compares it with a string resource to
     * pick between verifying and signing up.
     */
    private TextView mLoginDCBtn;
    private TextView mOfferPointsTV;
    /**
     * Takes the loyalty alias from the latest redemption response and is passed to the digital
     * card dialog. It stays null until that response arrives.
     */
    private String mCouponCardNumber;

    private TextView mFooterTitle;
    private TextView mFooterDesc;
    private TextView loyaltyPoints;
    private TextView mClubCardInfo;
    private LinearLayout mFooterLyt;
    private TextView mVerifyNectarText;
    private TextView nectarNumber;

    private LinearLayout mTickMarkLyt;
    /**
     * Two alternative "no offers" panels, picked by market in showDCNotAddedUI, plus the container
     * shown for the verify and card-added states.
     */
    private RelativeLayout mNoOffersLyt,mNectarNoOfferLyt,mNectarOffersLyt;

    /**
     * visitCountProgressRV is bound in initUI and given a four-column grid. visitCountProgress is
     * never bound.
     */
    private RecyclerView visitCountProgress,visitCountProgressRV;
    /**
     * Replaced with a new instance each time customer details arrive, not updated in place.
     */
    private VisitProgressAdapter visitProgressRecyclerAdapter;
   private RelativeLayout pointsLayout,pointsHeader;

    /**
     * Holds the offers from the last redemption response that had at least one offer. An empty or
     * missing list keeps the earlier contents.
     */
    private List<Offers> mOffersList = new ArrayList<>();
    private List<Offers> mOfferResponseList = new ArrayList<>();
    /**
     * The points balance rounded to a whole number and kept as text.
     */
    private String mOfferPoints;
    private TextView mlogedInLoyaltyStatus;
    /**
     * Bound to a different view id depending on market, so the methods that use it need not know
     * which layout is active.
     */
    private ImageView mRightScanIcon;

   private View howItWorksLyt;
   private LinearLayout scanSelectionLayout;
   private View earnWithPartnersLyt;
   private ImageView scanImg;
   private MplTextView moreAboutEarningPoints;


    /**
     * Re-checks the application's card flags and picks what to load or show. A linked card starts
     * both network loads; verified hides the login button; unverified switches to the verify
     * prompt. An unlinked card only gets the not-added layout.
     */
    private void checkCardStatus() {
        if (FirstFuelApplication.getInstance().isLoyaltyCardLinked()) {
            getEarnedOffersServiceCall();
            fetchOffersDataFromAPI(getActivity());
            if (FirstFuelApplication.getInstance().isLoyaltyCardVerified())
            {
                mLoginDCBtn.setVisibility(View.GONE);
                getEarnedOffersServiceCall();
            }
            else
            {
                verifyNectarUI();
            }

        } else {
            showDCNotAddedUI();
        }
    }


    /**
     * Despite its name, puts the disabled-state texts on both text views and hides the scan icon.
     * It also removes the click handlers from both views and the scan section, so tapping them
     * does nothing until a layout method sets new listeners.
     */
    private void digitalCardEnabled(TextView activeStatus,TextView verifyNectarText,ImageView scanIamge)
    {
        Sydalio.setText(activeStatus,getString(R.string.offer_disabled_whitebox));
        Sydalio.setText(verifyNectarText,getString(R.string.offer_disabled_whitebox1));
        if (scanIamge != null)
            scanIamge.setVisibility(View.INVISIBLE);
        activeStatus.setOnClickListener(null);
        verifyNectarText.setOnClickListener(null);
        scanSelectionLayout.setOnClickListener(null);
    }
    /**
     * Builds a CODE_128 barcode bitmap. The first eight characters of the input are dropped, and
     * the rest is appended to the two_nine_nine string resource. For "ABCDEFGHIJKL", the encoded
     * text is that resource followed by "IJKL".
     */
    private Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        Bitmap bitmap = null;
        try {
            // An input shorter than eight characters throws StringIndexOutOfBoundsException. That
            // is not caught here, so it reaches the caller.
            String str1 = str.substring(8);
            // ZXing rejects content that CODE_128 cannot encode with IllegalArgumentException,
            // which the catch turns into a null bitmap. The 450 by 100 size is the requested
            // bitmap size in pixels.
            result = new MultiFormatWriter().encode(getString(R.string.two_nine_nine) +
                    str1, BarcodeFormat.CODE_128, 450, 100, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Copies the matrix row by row into a flat ARGB array, where cell (x, y) sits at index y *
        // w + x. With w = 450, cell (3, 2) lands at index 903. A set module becomes black and
        // every other cell white.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 matches the packed int colours that setPixels writes, with stride w so that
        // each row starts right after the previous one.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Requests customer details and hands the response data to setDataToUI. A null activity
     * returns at once, because the preferences and the network check both need a context.
     */
    private void fetchOffersDataFromAPI(final Activity activity) {
        if (activity == null)
            return;

        String userId = PreferenceStore.getInstance(activity).getString("USER_ID");
        String jwtToken = PreferenceStore.getInstance(activity).getString("LOGGED_IN_USER_AUTH_TOKEN");

        // A stored user id equal to the literal text "null" skips the request entirely, so no
        // spinner or message appears.
        if (!"null".equals(userId)) {
            String bearerAuthToken = AppConstants.formatAuthToken(jwtToken);
            final Call<CommonResponse> call = ApiClient.getService(bearerAuthToken)
                    .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(userId));
            // The progress spinner goes up only when the request is actually sent. Both callbacks
            // take it down before doing anything else.
            if (UiUtils.isNetworkAvailable((Context) activity)) {
                UiUtils.showProgress(getContext());
                call.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call,
                            Response<CommonResponse> response) {
                        UiUtils.hideProgress();
                        // Either a missing body or a body without response data goes to the shared
                        // error handler. Only a complete response reaches the UI.
                        if ((response.body() != null && response.body().getResponseData() != null)) {
                            setDataToUI(response.body().getResponseData());
                        } else {
                            UiUtils.handleErrorResponse(activity, response);
                        }
                    }
                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        UiUtils.hideProgress();
                        UiUtils.reportError(activity, t.getMessage(), "OffersScreen");
                    }
                });

            } else {
                // Without a network the request object is built but never enqueued, and the user
                // gets a prompt.
                UiUtils.showMessage(activity, getString(R.string.network_error_prompt2));
            }
        }
    }


    /**
     * Compresses the bitmap as JPEG at quality 100 and returns its Base64 text. NO_WRAP gives one
     * line with no line breaks, which suits storing it as a single preference string.
     */
    private String getBase64String(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        return encodedImage;
    }

    /**
     * Requests redemption offers and uses the loyalty card status in the reply to update the
     * application's linked and verified flags before drawing the matching layout. It uses
     * getActivity() directly, so it depends on the fragment being attached when it is called.
     */
    private void getEarnedOffersServiceCall() {

        String userId = PreferenceStore.getInstance(getActivity()).getString("USER_ID");
        String jwtToken = PreferenceStore.getInstance(getActivity()).getString("LOGGED_IN_USER_AUTH_TOKEN");
        if (!"null".equals(userId)) {
            String bearerAuthToken = AppConstants.formatAuthToken(jwtToken);
            final Call<RedemptionOffers> call = ApiClient.getService(bearerAuthToken)
                    .getRedeemOffers(RequestParams.buildRedemptionRequest(userId));
            if (UiUtils.isNetworkAvailable((Context) getActivity())) {
                UiUtils.showProgress((Context) getActivity());
                call.enqueue(new Callback<RedemptionOffers>() {
                    @Override
                    public void onResponse(Call<RedemptionOffers> call,
                                           Response<RedemptionOffers> response) {
                        UiUtils.hideProgress();
                        // The response can arrive after the fragment has been detached. Later
                        // steps call getString and touch views, and getString throws when the
                        // fragment is not attached, so the handler stops here.
                        if (!isAdded()){
                            return;
                        }
                        // An empty response in the nectarEnabled market still draws a layout from
                        // the flags the application already holds. In other markets, it only
                        // switches back to the plain offers container.
                        if ((response.body() == null || response.body().getResponseData() == null)) {
                            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
                                mNectarOffersLyt.setVisibility(View.VISIBLE);
                                mOffersLyt.setVisibility(View.GONE);

                                if (FirstFuelApplication.getInstance().isLoyaltyCardLinked() && !FirstFuelApplication.getInstance().isLoyaltyCardVerified())
                                {
                                    verifyNectarUI();
                                }
                                else if (FirstFuelApplication.getInstance().isLoyaltyCardLinked() && FirstFuelApplication.getInstance().isLoyaltyCardVerified())
                                {
                                    showDCCardAddedUI();
                                }
                                else
                                {
                                    showDCNotAddedUI();
                                }
                                return;
                            }
                            else {
                                mOffersLyt.setVisibility(View.VISIBLE);
                                mNectarOffersLyt.setVisibility(View.GONE);
                            }
                        }
                         else {
                            // With nectarEnabled off, the status is ignored and the data is shown
                            // directly. With it on, only "ACTIVE" and "INACTIVE" change anything.
                            // Any other status, including null, leaves both the flags and the
                            // layout as they were.
                            if (!AppConstants.nectarEnabled)
                            handleEarnedOfferResponse(response.body().getResponseData());
                            else if (AppConstants.nectarEnabled && response.body().getResponseData().getLoyaltyCardStatus() != null && (response.body().getResponseData().getLoyaltyCardStatus()).equals("ACTIVE"))
                            {
                                // The flags are set before handleEarnedOfferResponse runs because
                                // its first two guards read them. If they were set afterwards, an
                                // active card could still show the not-added or verify layout.
                                FirstFuelApplication.getInstance().setLoyaltyCardLinked(true);
                                FirstFuelApplication.getInstance().setLoyaltyCardVerified(true);
                                handleEarnedOfferResponse(response.body().getResponseData());

                            }
                            else if (AppConstants.nectarEnabled && response.body().getResponseData().getLoyaltyCardStatus() != null && (response.body().getResponseData().getLoyaltyCardStatus()).equals("INACTIVE"))
                            {
                                FirstFuelApplication.getInstance().setLoyaltyCardLinked(true);
                                FirstFuelApplication.getInstance().setLoyaltyCardVerified(false);
                                // The button text is set to the verify string, which is the text
                                // onClick compares against when choosing the verify dialog.
                                mLoginDCBtn.setVisibility(View.VISIBLE);
                                Sydalio.setText(mLoginDCBtn,getString(R.string.verify_nectar_card_text));
                                verifyNectarUI();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<RedemptionOffers> call, Throwable t) {
                        UiUtils.hideProgress();
                        // init and logApiError are called on two separate AnalyticsTracker
                        // instances. That pattern recurs throughout this class.
                        new AnalyticsTracker().init(getContext());
                        new AnalyticsTracker().logApiError(MplOffersFragmentLoyality.class.getSimpleName(), "", t.getMessage(), true);
                        UiUtils.reportError(getActivity(), t.getMessage(),
                                MplOffersFragmentLoyality.class.getSimpleName());
                    }
                });

            } else {
                UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt2));
            }
        }
    }

    /**
     * Opts the user in to one offer and marks a refresh as pending, so the next onRefreshEcoupons
     * reloads. In the nectarEnabled market it reloads both data sets right away instead.
     */
    private void getOptinOfferServiceCall(final Activity activity, String offerId) {
        if (UiUtils.isNetworkAvailable((Context) activity)) {

            String userId = PreferenceStore.getInstance(activity).getString("USER_ID");
            String jwtToken = PreferenceStore.getInstance(activity).getString("LOGGED_IN_USER_AUTH_TOKEN");
            String bearerAuthToken = AppConstants.formatAuthToken(jwtToken);

            final Call<CommonResponse> call = ApiClient.getService(bearerAuthToken)
                    .optInOffer(RequestParams.buildOptinRequest(userId,
                            true, offerId));
            UiUtils.showProgress((Context) activity);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call,
                                       Response<CommonResponse> response) {
                    UiUtils.hideProgress();

                    try {
                        if (response.body() != null) {
                            // Reads the response data only to touch it. If the body has no
                            // response data, this throws, the catch below logs it, and the refresh
                            // flag is never set.
                            response.body().getResponseData().getAlertDetails();
                            FirstFuelApplication.getInstance().setOfferRefreshPending(true);
                            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
                                getEarnedOffersServiceCall();
                                fetchOffersDataFromAPI(getActivity());
                            }
                        } else {
                            UiUtils.handleErrorResponse(activity, response);
                        }
                    } catch (Exception e) {
                        Logger2.log("Exception", (Object) e.getMessage());
                    }

                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(activity, t.getMessage(),"OffersFragment");
                }
            });

        } else {
            // With no network, nothing is sent and only the prompt appears. The progress spinner
            // is never shown in that case.
            UiUtils.showMessage(activity, getString(R.string.network_error_prompt2));
        }
    }

    /**
     * Shows redemption data once three guards pass, and the order of the checks matters. In the
     * nectarEnabled market, an unlinked card returns with the not-added layout, and a linked but
     * unverified card returns with the verify layout. Only after that are the offer list, points
     * and card alias applied.
     */
    private void handleEarnedOfferResponse(ResponseData responseData) {

        if (AppConstants.nectarEnabled && !FirstFuelApplication.getInstance().isLoyaltyCardLinked()) {
            showDCNotAddedUI();
            return;
        }
        if (AppConstants.nectarEnabled && !FirstFuelApplication.getInstance().isLoyaltyCardVerified())
        {
            verifyNectarUI();
            return;
        }
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
            mOffersLayout.setVisibility(View.VISIBLE);
            // Stores the alias on the application so that the scan dialog in showDCCardAddedUI can
            // build the barcode and the last four digits from it later.
            FirstFuelApplication.getInstance().setLoyaltyAlias(responseData.getLoyaltyAlias());
        }

        if (responseData.getOffers() != null && responseData.getOffers().size() > 0) {
            mOffersList = responseData.getOffers();
        }

        // Math.round turns a balance of 12.6 into "13" and 12.4 into "12". The same rounding fills
        // mOfferPointsTV below, so the two displays agree.
        mOfferPoints = String.valueOf(Math.round(responseData.getPointsBalance()));
        if(loyaltyPoints!=null) {
            Sydalio.setText(loyaltyPoints,mOfferPoints);
        }
        mCouponCardNumber = responseData.getLoyaltyAlias();
        // setDataToAdapter also switches to the card-added layout, so it must come after the
        // guards above.
        setDataToAdapter();
        if (!TextUtils.isEmpty(String.valueOf(responseData.getPointsBalance()))) {
            try {

                // The current-balance text is written only outside the nectarEnabled market.
                // onClick later compares against this same text to decide whether to log a balance
                // view.
                if (!UiUtils.isNectarMarket() || !AppConstants.nectarEnabled)
                    Sydalio.setText(mlogedInLoyaltyStatus, Sydalio.getString(getString(R.string.dc_current_balance_text), ""));
                Sydalio.setText(mOfferPointsTV,String.valueOf(Math.round(responseData.getPointsBalance())));
            }catch (Exception e){
                Logger2.logError("Exception", e.getMessage(), e);

            }

        }

    }


    /**
     * Initializes the UI components of the given root view.
     */
    private void initUI(View rootView) {
        // On tablets, the status bar and toolbar get the app background colour. On API 23 and
        // later, the light status bar flag makes the system draw dark status icons on that colour.
        if (UiUtils.isTablet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                UiUtils.setStatusBarColor(getActivity(), R.color.app_bkg_color);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // The toolbar belongs to the host activity, not this fragment's view, and it may not
            // exist, so it is checked for null.
            RelativeLayout relativeLayoutToolbar = ((RelativeLayout) getActivity().findViewById(R.id.toolbar));
            if (relativeLayoutToolbar!=null)
                relativeLayoutToolbar.setBackgroundColor(getResources().getColor(R.color.app_bkg_color));
        }else if (UiUtils.isLegacyBrand()) {
            UiUtils.setStatusBarColor(getActivity(), R.color.app_bkg_color);
        }

        // The findViewById calls cast without checking, so the inflated layout must contain each
        // of these ids with a matching view type.
        nectarNumber = (TextView)rootView.findViewById(R.id.nectar_number_text);
        loyaltyPoints = (TextView)rootView.findViewById(R.id.loyalty_points);
        loyalityCardLyt = (RelativeLayout)rootView.findViewById(R.id.loyality_card_lyt);
        loyalityCardLyt.setVisibility(View.GONE);

        rewardsAmount = (MplTextView)rootView.findViewById(R.id.reward_redeem_points_tv);

        mOffersPointsListView = (ExpandableListView)rootView.findViewById(R.id.offers_points_list_view);
        mFooterTitle = (TextView)rootView.findViewById(R.id.title_text_view);
        mFooterDesc = (TextView)rootView.findViewById(R.id.desc_text_view);
        mClubCardInfo = (TextView)rootView.findViewById(R.id.clubcard_info_text_view);
        mFooterLyt = (LinearLayout)rootView.findViewById(R.id.pointsLyt);
        mTickMarkLyt = (LinearLayout)rootView.findViewById(R.id.footer_lyt);
        mNoOffersLyt = (RelativeLayout)rootView.findViewById(R.id.no_offers_lyt);
        pointsLayout = (RelativeLayout)rootView.findViewById(R.id.pointsLyout);
        mNectarNoOfferLyt = (RelativeLayout)rootView.findViewById(R.id.nectar_no_offers_lyt);
        // scanSelectionLayout and scanImg are bound only when this condition holds. verifyNectarUI
        // and the verified branch of showDCCardAddedUI use them without a null check, so both rely
        // on the same condition.
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
            scanSelectionLayout = (LinearLayout) rootView.findViewById(R.id.first_section_lyts);
        }
        mOffersLyt = (LinearLayout)rootView.findViewById(R.id.offers_lyt);
        mNectarOffersLyt = (RelativeLayout)rootView.findViewById(R.id.verify_nectar_lyt);
        visitCountProgressRV = (RecyclerView) rootView.findViewById(R.id.visitCountProgressRV);
        // Both branches assign the same fields to different view ids, so the rest of the class
        // works with whichever layout section the market uses.
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
            mRightScanIcon = (ImageView)rootView.findViewById(R.id.registered_card);
            scanImg = (ImageView)rootView.findViewById(R.id.scan_img);
            mlogedInLoyaltyStatus = (TextView) rootView.findViewById(R.id.txtregi_redeemed);
            mOffersLayout = (LinearLayout)rootView.findViewById(R.id.offers_layouts);

        }
        else {
            mlogedInLoyaltyStatus = (TextView) rootView.findViewById(R.id.txtregi_redeem);
            mRightScanIcon = (ImageView)rootView.findViewById(R.id.register_card);
            mOffersLayout = (LinearLayout)rootView.findViewById(R.id.offers_layout);

        }

        mVerifyNectarText = (TextView)rootView.findViewById(R.id.verify_nectar_text);
        pointsHeader = (RelativeLayout)rootView.findViewById(R.id.points_header);
        moreAboutEarningPoints = (MplTextView)rootView.findViewById(R.id.list_item_earning_points);
        moreAboutEarningPoints.setOnClickListener(this);
        mLoginDCBtn = (TextView) rootView.findViewById(R.id.login_dc_btn);
        mNoOffersLyt.setOnClickListener(this);
        mNectarNoOfferLyt.setOnClickListener(this);
        // The initial button text depends on market. verifyNectarUI and the INACTIVE response
        // overwrite it later.
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
            Sydalio.setText(mLoginDCBtn, getString(R.string.nectar_title_txt));
            Sydalio.setText(moreAboutEarningPoints, getString(R.string.offer_addnectar_subtitle3));
        } else {
            Sydalio.setText(mLoginDCBtn, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.login_deustland),""));
        }
        mLoginDCBtn.setOnClickListener(this);
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
            mOffersCouponsRecyclerView = (RecyclerView)rootView.findViewById(R.id.redeem_cards_recyclerView_nectar);

        }
        else {
            mOffersCouponsRecyclerView = (RecyclerView)rootView.findViewById(R.id.redeem_cards_recyclerView);
        }
        mOfferPointsTV = (TextView) rootView.findViewById(R.id.txt_reward_redeem_points);

        mDCSectionLyt = (LinearLayout)rootView.findViewById(R.id.dc_section_lyt);
        mDCSectionLyt.setOnClickListener(this);

        // Puts a placeholder adapter on a four-column grid before any data arrives. The 8 and 0
        // sit in the argument positions where setDataToUI later passes the footer's max circles
        // and visit count.
        visitCountProgressRV.setLayoutManager(new GridLayoutManager(visitCountProgressRV.getContext(), 4));
        visitCountProgressRV.setHasFixedSize(true);

        //Visit Progress initial list
        visitProgressRecyclerAdapter = new VisitProgressAdapter(visitCountProgressRV.getContext(), 8, 0, false);
        visitCountProgressRV.setAdapter(visitProgressRecyclerAdapter);

        // Only this branch binds howItWorksLyt and earnWithPartnersLyt. They start hidden and are
        // shown by the layout-selection methods; other builds leave both null, and those skip them.
        if (UiUtils.isLegacyBrand() || (UiUtils.isNectarMarket() && AppConstants.nectarEnabled)) {
            TextView seePartners = (TextView) rootView.findViewById(R.id.see_all_partnr);
            TextView txt = (TextView) rootView.findViewById(R.id.earn_points);
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                Sydalio.setText(txt, getString(R.string.earn_with_partners1));
            }
            seePartners.setOnClickListener(this);
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                Sydalio.setText(seePartners, Sydalio.getString(R.string.offer_addnectar_subtitle6, ""));
            }
            rootView.findViewById(R.id.first_section_lyt).setOnClickListener(this);
            howItWorksLyt = rootView.findViewById(R.id.how_it_works);
            howItWorksLyt.setVisibility(View.GONE);
            earnWithPartnersLyt = rootView.findViewById(R.id.earn_with_partners);
            earnWithPartnersLyt.setVisibility(View.GONE);
            TextView subTxt = (TextView) rootView.findViewById(R.id.sub_txt);
            TextView listItem = (TextView) howItWorksLyt.findViewById(R.id.list_item_text_child);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.esso_logo_tm);
            // Unlike the surrounding checks, this one needs only one of the two conditions.
            if (UiUtils.isNectarMarket() || (AppConstants.nectarEnabled)) {
                Sydalio.setText(subTxt, Sydalio.getString(R.string.offer_addnectar_subtitle4, ""));
                Sydalio.setText(listItem, Sydalio.getString(R.string.loyltyonboarding_subtitle3, ""));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.esso_icon_tm));
            }

        }
    }

    /**
     * Always switches to the card-added layout first. The offers adapter and its linear layout
     * manager are created only when the list holds at least one offer, so an empty list leaves any
     * earlier adapter in place.
     */
    private void setDataToAdapter(){

        this.showDCCardAddedUI();

        if (this.mOffersList != null && mOffersList.size() > 0) {
            mOffersAdapter = new OffersAdapter(getActivity(), mOffersList);
            mOffersCouponsRecyclerView.setAdapter(mOffersAdapter);
            mOffersCouponsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mOffersCouponsRecyclerView.setLayoutManager(layoutManager);
            // The click listener is registered on each new adapter, so onActiveOfferClick receives
            // positions into the current mOffersList.
            mOffersAdapter.setOnOfferClickListener(this);
        }

    }


    /**
     * Applies the first footer entry from the customer details to the progress grid, the masked
     * card number and the description. It assumes getOfferDetails() is not null, and the points
     * layout becomes visible only when a card is linked.
     */
    private void setDataToUI(com.obrelia.mpl.model.customerdetails.ResponseData responseData) {

        if (responseData!=null && responseData.getOfferDetails().getOfferFooterList().size() > 0){
            if (FirstFuelApplication.getInstance().isLoyaltyCardLinked()){
            pointsLayout.setVisibility(View.VISIBLE);}
            OfferFooterList offerFooterList = responseData.getOfferDetails().getOfferFooterList().get(0);
            // Integer.parseInt throws NumberFormatException on text that is not a number, and
            // nothing here catches it. With max circles "6" and visit count "2", the new adapter
            // gets 6 and 2.
            int numberOftiks = Integer.parseInt(offerFooterList.getMaxCircles());
            int visitCount = Integer.parseInt(offerFooterList.getVisitCount());

            //Visit Progress Recycler View
            if (getContext()!=null) {
                // Shows the four_star string resource followed by the card alias from the footer
                // entry.
                Sydalio.setText(nectarNumber,getString(R.string.four_star) + offerFooterList.getCardAlias());

                visitProgressRecyclerAdapter = new VisitProgressAdapter(visitCountProgressRV.getContext(), numberOftiks, visitCount, false,offerFooterList.getProgressTicksRange());
                visitCountProgressRV.setAdapter(visitProgressRecyclerAdapter);

                Sydalio.setText(mFooterDesc,offerFooterList.getDescription());
            }
        }
    }

    /**
     * Draws the card-added layout. In the nectarEnabled market, there are three cases: digital
     * card disabled gets the disabled texts; verified gets the tap-to-scan state and the scan
     * dialog; unverified falls through to verifyNectarUI.
     */
    private void showDCCardAddedUI() {
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled)
        {
            mNectarOffersLyt.setVisibility(View.VISIBLE);
            mNectarNoOfferLyt.setVisibility(View.GONE);
            mNoOffersLyt.setVisibility(View.GONE);
            mOffersLyt.setVisibility(View.GONE);
            if (!FirstFuelApplication.getInstance().isDigitalCardEnabled()) {
                digitalCardEnabled(mlogedInLoyaltyStatus,mVerifyNectarText,mRightScanIcon);
            }
            else {
                if (FirstFuelApplication.getInstance().isLoyaltyCardVerified())
                {
                    new AnalyticsTracker().trackCardScanned(true);
                    // This text is what onClick compares against to route taps on
                    // first_section_lyt or the login button to the scan path.
                    Sydalio.setText(mlogedInLoyaltyStatus,getString(R.string.tap_here_to_scan));
                    Sydalio.setText(mVerifyNectarText,getString(R.string.yout_nectar_card));
                    mRightScanIcon.setVisibility(View.GONE);
                    scanImg.setVisibility(View.VISIBLE);
                    pointsLayout.setVisibility(View.VISIBLE);
                    mOffersLayout.setVisibility(View.VISIBLE);
                    // The scan dialog is built on each tap from the application's loyalty alias
                    // and name, so it always reflects the latest stored values.
                    scanSelectionLayout.setOnClickListener(view -> {

                        String imageData = "";
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View view1 = inflater.inflate(R.layout.popup_offers_nectar_scan_details, null);
                        alertDialog.setView(view1);
                        ImageView mCrossImg = (ImageView) view1.findViewById(R.id.cross_img);
                        ImageView mBarcodeImg = (ImageView) view1.findViewById(R.id.barcode_img);
                        TextView mCardHolderNameTxt = (TextView) view1.findViewById(R.id.card_holder_name);
                        TextView mCardHolderLastNameTxt = (TextView) view1.findViewById(R.id.card_holder_last_name);
                        TextView mCardNumberTxt = (TextView) view1.findViewById(R.id.card_number);
                        int Length = FirstFuelApplication.getInstance().getLoyaltyAlias().length();
                        // Takes the last four characters, for example "IJKL" from "ABCDEFGHIJKL".
                        // An alias shorter than four characters makes substring throw inside the
                        // click handler.
                        String cardNumber = FirstFuelApplication.getInstance().getLoyaltyAlias().substring(Length - 4, Length);
                        Sydalio.setText(mCardNumberTxt, Sydalio.getStringNoDefaultValue(getContext(), R.string.four_star) + cardNumber);

                        String s = FirstFuelApplication.getInstance().getFullName();
                        String first = "";
                        String last = "";
                        // The name is split at the first space, and everything after it, trimmed,
                        // becomes the last-name text. A name with no space is kept whole, with an
                        // empty last name. The first-name view is filled from biometricLogin()
                        // instead.
                        first = s.indexOf(" ") < 0 ? s : s.substring(0, s.indexOf(" "));
                        last = s.indexOf(" ") < 0 ? "" : s.substring(s.indexOf(" ")).trim();
                        Sydalio.setText(mCardHolderNameTxt, FirstFuelApplication.getInstance().getFirstName());
                        Sydalio.setText(mCardHolderLastNameTxt, last);

                        Bitmap bm = null;
                        try {
                            String responseId = FirstFuelApplication.getInstance().getLoyaltyAlias();

                            // An empty or null alias skips encoding. Every exception from
                            // encoding, including a too-short alias, is swallowed, which leaves bm
                            // null and the barcode view empty.
                            if (responseId != null && !responseId.equals("")) {
                                bm = encodeAsBitmap(responseId);
                            }
                        } catch (Exception e) {

                        }
                        if (bm != null) {
                            imageData = getBase64String(bm);
                        }
                        // The barcode is shown, and its Base64 JPEG saved under "qr_code_bitmap",
                        // only when encoding produced a bitmap.
                        if (!TextUtils.isEmpty(imageData)) {
                            mBarcodeImg.setImageBitmap(bm);
                            PreferenceStore.getInstance(getContext()).putString("qr_code_bitmap", imageData);
                        }
                        AlertDialog create = alertDialog.create();
                        // The cross image is the only dismiss control wired here. The dialog
                        // reference is captured after create() so the listener can close it.
                        mCrossImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                create.dismiss();

                            }
                        });
                        create.show();
                    });
                }
                else
                {
                    verifyNectarUI();
                }
            }

        }
        else {
            mNectarOffersLyt.setVisibility(View.GONE);
            mOffersLyt.setVisibility(View.VISIBLE);
        }
        mNoOffersLyt.setVisibility(View.GONE);
        mLoginDCBtn.setVisibility(View.GONE);
        if (howItWorksLyt!=null)
            howItWorksLyt.setVisibility(View.VISIBLE);
        if (earnWithPartnersLyt!=null)
            earnWithPartnersLyt.setVisibility(View.VISIBLE);

    }

    /**
     * Hides both offer containers and shows the market's "no offers" panel along with the login
     * button. The info sections are shown too when they were bound.
     */
    private void showDCNotAddedUI() {
        mNectarOffersLyt.setVisibility(View.GONE);
        mOffersLyt.setVisibility(View.GONE);
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
            mNectarNoOfferLyt.setVisibility(View.VISIBLE);
        }

        else{
            mNoOffersLyt.setVisibility(View.VISIBLE);
        }
        mLoginDCBtn.setVisibility(View.VISIBLE);
        if (howItWorksLyt!=null)
            howItWorksLyt.setVisibility(View.VISIBLE);
        if (earnWithPartnersLyt!=null)
            earnWithPartnersLyt.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the verification prompt texts and icon, and points both the scan section and the login
     * button at the verify dialog. setOnClickListener replaces the fragment-wide listener on
     * mLoginDCBtn, so onClick no longer receives its taps after this runs.
     */
    private void verifyNectarUI() {
        mNectarOffersLyt.setVisibility(View.VISIBLE);
        Sydalio.setText(mlogedInLoyaltyStatus,getString(R.string.offer_verifynectar_subtitle));
        Sydalio.setText(mVerifyNectarText,getString(R.string.get_exclusive_offers));
        pointsLayout.setVisibility(View.VISIBLE);
        mOffersLayout.setVisibility(View.VISIBLE);
        mRightScanIcon.setImageResource(R.drawable.ic_right);
        if (howItWorksLyt!=null)
            howItWorksLyt.setVisibility(View.VISIBLE);
        if (earnWithPartnersLyt!=null)
            earnWithPartnersLyt.setVisibility(View.VISIBLE);
        // scanSelectionLayout is bound only in the nectarEnabled market, so calling this method
        // outside that market fails here.
        scanSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertMessageWithContinue(getContext(),true,false,true,false,false,false,false);

            }
        });
        mLoginDCBtn.setVisibility(View.VISIBLE);
        Sydalio.setText(mLoginDCBtn,getString(R.string.verify_nectar_card_text));

        mLoginDCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AnalyticsTracker().trackVerifyNectar(true);
                showAlertMessageWithContinue(getContext(),true,false,true,false,false,false,false);

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The loads happen here rather than in onCreateView because fetchOffersDataFromAPI needs
        // the activity, and initUI has already bound every view they update.
        super.onActivityCreated(savedInstanceState);
        // An added loyalty card also triggers both loads, even without a linked digital card.
        if (FirstFuelApplication.getInstance().isLoyaltyCardLinked() || FirstFuelApplication.getInstance().isLoyaltyAdded()) {
            getEarnedOffersServiceCall();
            fetchOffersDataFromAPI(getActivity());
        } else {
            showDCNotAddedUI();
        }
        Logger2.log("onActivityCreated", (Object) "called");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 with RESULT_OK counts as success. In that case an unlinked card
        // goes through checkCardStatus, which then just shows the not-added layout, and a linked
        // card reloads both data sets.
        if (resultCode == Activity.RESULT_OK && requestCode == 124) {
            if (!FirstFuelApplication.getInstance().isLoyaltyCardLinked()) {
                checkCardStatus();
            } else {
                getEarnedOffersServiceCall();
                fetchOffersDataFromAPI(getActivity());
            }
        }
        else {
            // Cancelled or other results re-check the card only in the nectarEnabled market,
            // because the verify flow there may have changed the flags.
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
                checkCardStatus();
            }
        }
    }

    @Override
    public void onActiveOfferClick(int position) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("offer_meta_data", mOffersList.get(position).getMetadata().get(1));
        bundle.putSerializable("offer_details", mOffersList.get(position));
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
            getOptinOfferServiceCall(getActivity(), mOffersList.get(position).getOfferReferenceId()); // opt in offer api
        }
        else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            OfferDetailsDialogFragment offersDetailsDialogFrag = new OfferDetailsDialogFragment();
            offersDetailsDialogFrag.setArguments(bundle);
            // Makes this fragment the dialog's target. The fragment implements
            // OfferDetailsDialogFragment.EcouponRefreshListener, whose onRefreshEcoupons reloads
            // data when a refresh is pending.
            offersDetailsDialogFrag.setTargetFragment(this, 0);
            offersDetailsDialogFrag.show(fm, OfferDetailsDialogFragment.class.getSimpleName());
        }
        new AnalyticsTracker().init(getActivity());
        new AnalyticsTracker().trackOfferSelected(((MplBaseActivity)getActivity()).getCurrentFilter(),true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {

        if(view.getId()== R.id.see_all_partnr){
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
                webIntent.setData(Uri.parse(getString(R.string.nectar_esso_loyality_program_link)));
            }
            else {
                webIntent.setData(Uri.parse(getString(R.string.loyalty_see_partner_url)));
            }
            startActivity(webIntent);

            new AnalyticsTracker().init(getActivity());
            new AnalyticsTracker().trackPartnerLinkClick(true);
        }
        // Resets AppConstants.offersFlowStarted before starting any flow. In the nectarEnabled
        // market, the current texts choose the action: the verify text on the login button opens
        // the verify dialog; the tap-to-scan status opens the scan layout; anything else starts
        // the signup activity.
        if (view.getId() == R.id.first_section_lyt || view.getId() == R.id.login_dc_btn ) {
            AppConstants.offersFlowStarted = false;
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
                if (mLoginDCBtn.getText().toString().equalsIgnoreCase(getString(R.string.verify_nectar_card_text)))
                {
                    new AnalyticsTracker().trackVerifyNectar(true);
                    new AnalyticsTracker().trackScreen(MplOffersFragmentLoyality.class.getSimpleName(), "Verify Nectar card", true);
                    showAlertMessageWithContinue(getContext(),true,false,true,false,false,false,false);
                }
                else if (mlogedInLoyaltyStatus.getText().toString().equalsIgnoreCase(getString(R.string.tap_here_to_scan))){
                    if (!FirstFuelApplication.getInstance().isDigitalCardEnabled()){
                        digitalCardEnabled(mlogedInLoyaltyStatus,mVerifyNectarText,mRightScanIcon);
                    }
                    else {

                        new AnalyticsTracker().trackCardScanned(true);
                        // This dialog inflates the scan layout without filling in the name, card
                        // number or barcode, unlike the one built in showDCCardAddedUI.
                        AlertDialog dialogs = new AlertDialog.Builder(getContext()).create();
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View view1 = inflater.inflate(R.layout.popup_offers_nectar_scan_details, null);
                        dialogs.setView(view1);
                        dialogs.show();
                    }
                }
                else{
                    new AnalyticsTracker().trackNectarSignup(true);
                    Intent intent = new Intent(getActivity(), NectarConfirmationActivity.class);
                    intent.putExtra("FROM_OFFERS_SCREEN", true);
                    intent.putExtra("fuel_payment_summery",false);
                    intent.putExtra("source_screen",MplOffersFragmentLoyality.class.getSimpleName());
                    // Request code 124 brings the result back to onActivityResult, which reloads
                    // or re-checks the card.
                    startActivityForResult(intent, 124);

                }

            }
            else {

                Intent intent = new Intent(getActivity(), LoyaltyLoginActivity.class);
                intent.putExtra("FROM_OFFERS_SCREEN", true);
                intent.putExtra("source_screen",MplOffersFragmentLoyality.class.getSimpleName());
                startActivityForResult(intent, 124);
                new AnalyticsTracker().init(getActivity());
                new AnalyticsTracker().trackLoginDc(true);
            }
        }

        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
            // Both "no offers" panels lead to the signup activity, but only in the nectarEnabled
            // market. In other markets, taps on them do nothing here.
            if (view.getId() == R.id.no_offers_lyt || view.getId() == R.id.nectar_no_offers_lyt){
                AppConstants.offersFlowStarted = false;
                Intent intent = new Intent(getActivity(), NectarConfirmationActivity.class);
                intent.putExtra("FROM_OFFERS_SCREEN", true);
                intent.putExtra("fuel_payment_summery",false);
                intent.putExtra("source_screen",MplOffersFragmentLoyality.class.getSimpleName());
                startActivityForResult(intent, 124);
            }
        }

        if (view.getId()== R.id.points_header)
        {
            AlertDialog dialogs = new AlertDialog.Builder(getContext()).create();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view1 = inflater.inflate(R.layout.popup_offers_nectar_scan_details, null);
            dialogs.setContentView(view1);
            dialogs.show();
        }

        // Builds the earn-points dialog from four title and description pairs. The second pair
        // differs by market: the nectarEnabled market uses the second title, and other markets
        // repeat the first title with the second description.
        if (view.getId()== R.id.list_item_earning_points){
            View alertDialogView = LayoutInflater.from(getContext()).inflate(R.layout.earn_points_dialog, null);
            final AlertDialog deleteAlertDialog = new AlertDialog.Builder(getContext()).create();
            deleteAlertDialog.setView(alertDialogView);

            ImageView imgCardLogo = alertDialogView.findViewById(R.id.card_logo_image);
            ImageView imgNectarLogo = alertDialogView.findViewById(R.id.nectar_logo_image);
            TextView txtTitle = alertDialogView.findViewById(R.id.txt_title);

            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
                Sydalio.setText(txtTitle,Sydalio.getString(R.string.how_to_collect_points,""));
                imgNectarLogo.setImageDrawable(getResources().getDrawable(R.drawable.nectat_icon_medium));
                imgNectarLogo.setVisibility(View.VISIBLE);
            }
            else {
                imgCardLogo.setVisibility(View.VISIBLE);
                imgCardLogo.setImageDrawable(getResources().getDrawable(R.drawable.nectat_icon_medium));
            }

            ArrayList<EarnPoints> earnPoints = new ArrayList<>();
            earnPoints.add(new EarnPoints(getString(R.string.how_to_earn_points_1),getString(R.string.how_to_earn_points_des1)));
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled){
                earnPoints.add(new EarnPoints(getString(R.string.how_to_earn_points_2),getString(R.string.how_to_earn_points_des2)));
            }
            else {
                earnPoints.add(new EarnPoints(getString(R.string.how_to_earn_points_1), getString(R.string.how_to_earn_points_des2)));
            }
            earnPoints.add(new EarnPoints(getString(R.string.how_to_earn_points_3), getString(R.string.how_to_earn_points_des3)));
            earnPoints.add(new EarnPoints(getString(R.string.how_to_earn_points_5), getString(R.string.how_to_earn_points_des4)));

            EarnPointsAdapter earnPointsAdapter = new EarnPointsAdapter(getActivity(),earnPoints);
            RecyclerView recyclerView = (RecyclerView)alertDialogView.findViewById(R.id.mRecycler_earn_points);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(earnPointsAdapter);
            View mClose = alertDialogView.findViewById(R.id.img_close);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAlertDialog.dismiss();
                }
            });


            deleteAlertDialog.show();

            new AnalyticsTracker().init(getActivity());
            new AnalyticsTracker().trackEarnPointsClick(true);
        }

        // mCouponCardNumber may still be null if no redemption response has arrived yet. The
        // balance is logged to analytics only when the status text equals the current-balance text
        // that handleEarnedOfferResponse sets.
        if (view.getId() == R.id.dc_section_lyt) {
            Bundle bundle = new Bundle();
            if(mlogedInLoyaltyStatus.getText().toString().equalsIgnoreCase(Sydalio.getString(getString(R.string.dc_current_balance_text), ""))) {
                new AnalyticsTracker().init(getContext());
                new AnalyticsTracker().trackBalanceView(true);
            }
            bundle.putString(AppConstants.CARD_NUMBER_KEY, mCouponCardNumber);
            DigitalCardDialogFragment.newInstance(bundle).show(getActivity().getSupportFragmentManager(),
                    DigitalCardDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater
                .inflate(R.layout.offer_with_loyality, container, false);
        ((MplBaseActivity) getActivity())
                .setHeaderTitle(Sydalio.getString
                        (Sydalio.getStringNoDefaultValue(getResources(),R.string.offers_title),""));
        // Casts the host to MplBaseActivity, so this fragment must be hosted by one. The toolbar
        // is hidden in the nectarEnabled market and shown otherwise.
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
            ((MplBaseActivity) getActivity()).setToolbarVisible(false);
        }
        else
            ((MplBaseActivity) getActivity()).setToolbarVisible(true);

        // initUI must run before anything that reads the view fields, including the loads started
        // later in onActivityCreated.
        initUI(rootView);
        new AnalyticsTracker().init(getContext());
        Logger2.log("onCreateView", (Object) "called");
        AppConstants.offersFlowStarted = false;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefreshEcoupons() {
        if (FirstFuelApplication.getInstance().isOfferRefreshPending()) {
            fetchOffersDataFromAPI(getActivity());
            getEarnedOffersServiceCall();
            FirstFuelApplication.getInstance().setOfferRefreshPending(false);
        }
    }


    /**
     * Loads a font from the app's assets under a fonts folder, so "Bold.ttf" resolves to
     * "fonts/Bold.ttf". createFromAsset throws if the file is missing.
     */
    public Typeface getTypeface(Context mContext, String mTypefaceName) {
        Typeface typeface = Typeface.createFromAsset(mContext.getResources()
                .getAssets(), String.format("fonts/%s", mTypefaceName));
        return typeface;

    }


    /**
     * Shows a dialog that cannot be dismissed by tapping outside or pressing back. Its negative
     * button just cancels. The positive button starts TrumpLoginActivity with request code 124 and
     * passes each boolean argument as an extra, while SUCCESS is always true and
     * LINKED_IN_LOGIN_FLOW always false.
     */
    public void showAlertMessageWithContinue(final Context context, final boolean fromOffersScreen, final boolean fromDashboard, final boolean verifyNowButton, final boolean fromAccountScreen, final boolean firstCard, final boolean fromTransactionComplete ,final boolean fuelPaymentSummary) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.alertDialogThemeNectar);
        alert.setMessage(Sydalio.getStringNoDefaultValue(context, R.string.esso_verification_text)).setCancelable(false);
        alert.setNegativeButton(Sydalio.getStringNoDefaultValue(context,R.string.verify_later), (dialogInterface, i) -> dialogInterface.cancel());
        alert.setPositiveButton(Sydalio.getStringNoDefaultValue(context, R.string.continue_btn), (dialogInterface, i) -> {
            Intent intent = new Intent(context, TrumpLoginActivity.class);
            intent.putExtra("LINKED_IN_LOGIN_FLOW", false);
            intent.putExtra("URL", Sydalio.getStringNoDefaultValue(context, R.string.nectar_com_website));
            intent.putExtra("First_card",firstCard);
            intent.putExtra("FROM_DASHBOARD",fromDashboard);
            intent.putExtra("from_account_screen",fromAccountScreen);
            intent.putExtra("verify_now_button",verifyNowButton);
            intent.putExtra("SUCCESS",true);
            intent.putExtra("FROM_OFFERS_SCREEN", fromOffersScreen);
            intent.putExtra("src_trans_cmpl",fromTransactionComplete);
            intent.putExtra("fuel_payment_summery",fuelPaymentSummary);
            startActivityForResult(intent, 124);
        });
        androidx.appcompat.app.AlertDialog alertDialog = alert.create();
        // The window animation is set before show() so that the dialog's first appearance uses it.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
        // The positive button is coloured in the show listener because AlertDialog.getButton
        // returns null until the dialog has been shown.
        alertDialog.setOnShowListener( dialogInterface -> {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(alertDialog.getContext(), R.color.colorLink));
        });
        alertDialog.show();
    }
}
