/*
 * Shows the signed-in customer's loyalty and non-loyalty offers along with a loyalty-card footer,
 * or hosts MplOffersFragment when nobody is signed in. onCreate binds the views first and then
 * starts loadOffers, whose Retrofit callback passes the response data through showOfferDetails to
 * the two list populators and to bindOfferFooter. bindOfferFooter in turn calls
 * updateVisitIndicators, which fills in five visit ticks or offers an "add card" link. The link
 * opens MplAddLoyaltyCardActivity with request code 102, and a successful result from it triggers
 * loadOffers again, so the screen refreshes after a card is added.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.LoyaltyOffersExpandableAdapter;
import com.obrelia.mpl.adapter.NonLoyaltyOffersExpandableAdapter;
import com.obrelia.mpl.fragments.MplOffersFragment;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.offers.NonLoyaltyOffers;
import com.obrelia.mpl.model.offers.OfferDetails;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplOffersActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView headerText, descWithLoyaltyCardText, descWithoutLoyaltyCardText, titleTextView, clubcardInfoText;
    private TextView numberText1, numberText2, numberText3, numberText4, numberText5; // indicators number text
    private TextView addClubcardText; // shown only if customer do not have loyaltyCard
    /**
     * Bound by bindViews only when a user is signed in, so both stay null on the signed-out,
     * fragment-hosting path.
     */
    private ExpandableListView loyaltyOffersList, nonLoyaltyOffersList;
    private RelativeLayout noOffersLayout;
    private LinearLayout offerFooterLayout, footerLayout;
    /**
     * Holds the loyalty offers shown by the current LoyaltyOffersExpandableAdapter;
     * populateLoyaltyOffers empties and refills it on each successful load.
     */
    private List<Offers> offers = new ArrayList<>();
    /**
     * Emptied on each load and then either left empty or pointed at the list from the response,
     * which is what the non-loyalty adapter receives.
     */
    private List<NonLoyaltyOffers> nonLoyaltyOffers = new ArrayList<>();
    private ImageButton headerBackButton;
    private ImageView indicatorIcon1, indicatorIcon2, indicatorIcon3, indicatorIcon4, indicatorIcon5;
    /**
     * Stays false unless the launching intent carries FROM_DASHBOARD, and it is read only when a
     * user is signed in.
     */
    private boolean fromDashboard;

    /**
     * api call to load offers
     */
    private void loadOffers() {
        // Both values come from stored preferences, so a reload after adding a card uses the
        // current token.
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String authorization = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // A stored user id equal to the literal text "null" is treated as no user, and the method
        // returns before any progress indicator or network message is shown.
        if ("null".equals(userId)) {
            return; // if  userId is not available no need to make call
        }
        // The call is built before the connectivity check, but it is enqueued only when the
        // network is available, so an offline attempt sends nothing and only shows a message.
        Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(authorization)).getOffers
                (RequestParams.offersRequest(userId));
        if (UiUtils.isNetworkAvailable(this)) {
            // The progress indicator shown here is hidden in both onResponse and onFailure, so
            // every enqueued call clears it.
            UiUtils.showProgress(this);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    UiUtils.hideProgress();
                    // A body is treated as usable only when its response data exists and its
                    // toString is not "{}". An empty object therefore falls through to the generic
                    // error handling instead of blanking the lists.
                    if (response.body() != null && response.body().getResponseData() != null && !response.body().getResponseData().toString().equals("{}")) {
                        showOfferDetails(response.body().getResponseData());
                    } else {
                        UiUtils.handleErrorResponse(MplOffersActivity.this, response);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    // Transport failures such as timeouts are reported with the "OffersScreen"
                    // label, and no list or footer view is changed.
                    UiUtils.reportError(MplOffersActivity.this, t.getMessage(), "OffersScreen");
                }
            });
        } else
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
    }

    /**
     * populates NonLoyaltyOffersList offers in the listview
     *
     * @param offerDetails
     */
    private void populateNonLoyaltyOffers(OfferDetails offerDetails) {
        // Clearing first means that a response without non-loyalty offers leaves the adapter with
        // an empty list, so the previous offers are not shown again.
        nonLoyaltyOffers.clear();
        if (offerDetails.getNonLoyaltyOffers() != null && offerDetails.getNonLoyaltyOffers().size() > 0) {
            // After this assignment the field refers to the response's own list and no longer to
            // the list created at construction.
            nonLoyaltyOffers = offerDetails.getNonLoyaltyOffers();
        }
        // Create ExpandableListAdapter
        NonLoyaltyOffersExpandableAdapter adapter = new NonLoyaltyOffersExpandableAdapter(this, nonLoyaltyOffers, nonLoyaltyOffersList);
        // A new adapter is built on each load rather than an old one being updated. Unlike the
        // loyalty list, this list's visibility is never changed here.
        nonLoyaltyOffersList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check if our result was from the add loyalty card screen
        if (resultCode == RESULT_OK) {

            // Only request code 102 is handled, which matches the code used when the add-card
            // screen is launched from onClick. Any other code, or a result that is not RESULT_OK,
            // is ignored.
            switch (requestCode) {

                case 102:
                    //after adding a loyalty card we are fetching offers
                    if (FirstFuelApplication.getInstance().isLoggedIn()) {
                        // The login check is repeated because the views that loadOffers fills are
                        // bound only for a signed-in user.
                        loadOffers();
                    }
                    break;
            }

        }
    } // onActivityResult()

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The visited flag is set after the activity has started finishing. The slide animation is
        // applied as its exit transition.
        FirstFuelApplication.getInstance().setOffersScreenVisited(true);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_btn) {
            // The keyboard is hidden before leaving so that it does not stay open over the
            // previous screen.
            UiUtils.hideKeyboard(this, headerBackButton);
            onBackPressed();
        } else if (v.getId() == R.id.add_clubcard_card_txt) {
            if (FirstFuelApplication.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this, MplAddLoyaltyCardActivity.class);
                // Both extras tell the add-card screen how to behave. Its result comes back
                // through onActivityResult with code 102.
                intent.putExtra("skip_paypal_inter_screen", true);
                intent.putExtra("First_card", true);
                startActivityForResult(intent, 102);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_offers);
        // Views must be bound before loadOffers runs, because its asynchronous callback writes to
        // these fields.
        bindViews();

        if (FirstFuelApplication.getInstance().isLoggedIn()) {
            //loading offers only when signed in.
            loadOffers();
            // Reading the flag is tied to the signed-in path, so it keeps its default of false for
            // signed-out users.
            readDashboardFlag();
        }
    }

    /**
     * reads boolean flag true if user comes from dashboard screen
     */
    private void readDashboardFlag() {
        Bundle extras = getIntent().getExtras();
        // The containsKey check leaves fromDashboard unchanged when the extra is absent, rather
        // than depending on getBoolean's default.
        if (extras != null && extras.containsKey("FROM_DASHBOARD")) {
            fromDashboard = extras
                    .getBoolean("FROM_DASHBOARD");
        }
    }

    /**
     * displays offers and footer
     *
     * @param responseData
     */
    private void showOfferDetails(ResponseData responseData) {
        // This is reached only from a response whose data was already checked as non-empty, but
        // the offer details inside it may still be null.
        OfferDetails offerDetails = responseData.getOfferDetails();
        if (offerDetails != null) {
            // The call order matters only in that each step sets its own views' visibility. In
            // this branch the no-offers layout is left as it was.
            populateLoyaltyOffers(offerDetails);
            populateNonLoyaltyOffers(offerDetails);
            bindOfferFooter(offerDetails);
        } else {
            // now we hide the loyalty/non-loyalty offers and display the no offers layout
            nonLoyaltyOffersList.setVisibility(View.GONE);
            loyaltyOffersList.setVisibility(View.GONE);
            offerFooterLayout.setVisibility(View.GONE);
            noOffersLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        // The two list views are looked up separately from the rest of the signed-in views, ahead
        // of the header setup that both paths share.
        if (FirstFuelApplication.getInstance().isLoggedIn()) {
            loyaltyOffersList = findViewById(R.id.loyalty_offers_point_list_view);
            nonLoyaltyOffersList = findViewById(R.id.nonloyalty_offers_point_list_view);
        }
        headerText = findViewById(R.id.header_text);
        // The header title is set through Sydalio on both paths, because this activity draws its
        // own header.
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.offers_header));
        headerText.setVisibility(View.VISIBLE);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(this);
        // On the signed-out path only the header and back button are bound. Every field that the
        // offer and footer methods use stays null, which is why those methods are reached only
        // when a user is signed in.
        if (!FirstFuelApplication.getInstance().isLoggedIn()) {
            //without sign in we load the offers fragment.
            ViewGroup contentFrame = findViewById(R.id.content_frame);
            FragmentManager fragmentManager = getSupportFragmentManager();
            MplOffersFragment mplOffersFragment = new MplOffersFragment();
            // This screen draws its own header, so the fragment leaves the shell's alone.
            AppConstants.useCustomHeader = true;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment replaces whatever is in content_frame and is tagged "a", so it can be
            // found later by that tag.
            fragmentTransaction.replace(contentFrame.getId(), mplOffersFragment, "a");
            fragmentTransaction.commit();
        } else {
            addClubcardText = findViewById(R.id.add_clubcard_card_txt);
            titleTextView = findViewById(R.id.title_text_view);
            descWithLoyaltyCardText = findViewById(R.id.desc_with_loyalty_card_text_view);
            descWithoutLoyaltyCardText = findViewById(R.id.desc_without_loyalty_card_text_view);
            clubcardInfoText = findViewById(R.id.clubcard_info_text_view);
            indicatorIcon1 = findViewById(R.id.indicator_icon1);
            indicatorIcon2 = findViewById(R.id.indicator_icon2);
            indicatorIcon3 = findViewById(R.id.indicator_icon3);
            indicatorIcon4 = findViewById(R.id.indicator_icon4);
            indicatorIcon5 = findViewById(R.id.indicator_icon5);
            offerFooterLayout = findViewById(R.id.offer_footer_lyt);
            footerLayout = findViewById(R.id.footer_lyt);
            numberText1 = findViewById(R.id.number_text1);
            numberText2 = findViewById(R.id.number_text2);
            numberText3 = findViewById(R.id.number_text3);
            numberText4 = findViewById(R.id.number_text4);
            numberText5 = findViewById(R.id.number_text5);
            noOffersLayout = findViewById(R.id.no_offers_lyt);
        }
    }

    /**
     * populate loyalty offers is listview
     *
     * @param offerDetails
     */
    private void populateLoyaltyOffers(OfferDetails offerDetails) {
        // Unlike the non-loyalty list, loyalty offers are copied into the field's own list with
        // addAll, so the field keeps the same list object across reloads.
        offers.clear();
        if (offerDetails.getOffers() != null && offerDetails.getOffers().size() > 0) {
            // The list is shown only when there is at least one offer. A null or empty list hides
            // it through the else branch.
            loyaltyOffersList.setVisibility(View.VISIBLE);
            offers.addAll(offerDetails.getOffers());
            // Create ExpandableListAdapter
            LoyaltyOffersExpandableAdapter adapter = new LoyaltyOffersExpandableAdapter(this, offers, loyaltyOffersList);
            loyaltyOffersList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            loyaltyOffersList.setVisibility(View.GONE);
        }
    }

    /**
     * reads footer object from offerDetails and shows it
     *
     * @param offerDetails
     */
    private void bindOfferFooter(final OfferDetails offerDetails) {
        // The null check on offerDetails is repeated here, but the footer object itself may still
        // be absent. In that case the whole footer section is hidden.
        if (offerDetails != null && offerDetails.getOfferFooter() != null) {
            offerFooterLayout.setVisibility(View.VISIBLE);
            Sydalio.setText(titleTextView, offerDetails.getOfferFooter().getTitle());
            // A non-empty card alias selects the card-holder layout, which shows the masked card
            // text and the description in descWithLoyaltyCardText. Otherwise the description goes
            // to descWithoutLoyaltyCardText.
            if (!TextUtils.isEmpty(offerDetails.getOfferFooter().getCardAlias())) {
                //show cardAlias and description
                Sydalio.setText(clubcardInfoText, Sydalio.getStringNoDefaultValue(this, R.string.offers_clubcard_info_txt) + " " + String.format("****%s", offerDetails.getOfferFooter().getCardAlias()));
                clubcardInfoText.setVisibility(View.VISIBLE);
                Sydalio.setText(descWithLoyaltyCardText, offerDetails.getOfferFooter().getDescription());
                descWithLoyaltyCardText.setVisibility(View.VISIBLE);
                descWithoutLoyaltyCardText.setVisibility(View.GONE);
            } else {
                //hide cardAliasText and show descWithoutLoyaltyCardText
                clubcardInfoText.setVisibility(View.GONE);
                Sydalio.setText(descWithoutLoyaltyCardText, offerDetails.getOfferFooter().getDescription());
                descWithoutLoyaltyCardText.setVisibility(View.VISIBLE);
                descWithLoyaltyCardText.setVisibility(View.GONE);
            }
            // The visit count is passed as the raw string from the footer, and
            // updateVisitIndicators matches it by exact text.
            updateVisitIndicators(offerDetails.getOfferFooter().getVisitCount());
        } else {
            offerFooterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * marks visit indicators blue or gray depending on customer's visitCount number
     *
     * @param visitCount
     */
    private void updateVisitIndicators(String visitCount) {
        // A null or empty count hides the tick row but does not change addClubcardText, which
        // keeps its current visibility.
        if (!TextUtils.isEmpty(visitCount)) {
            // For any non-empty count, the tick row is shown and the add-card link hidden first.
            // Only "-1" reverses both afterwards.
            footerLayout.setVisibility(View.VISIBLE);
            addClubcardText.setVisibility(View.GONE);
            // The count is matched as text, and the first N icons become blue ticks while the rest
            // are gray. For example, "3" colours icons 1 to 3 blue and leaves 4 and 5 gray.
            switch (visitCount) {
                case "0":
                    indicatorIcon1.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon2.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon3.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon4.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon5.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    break;
                case "1":
                    indicatorIcon1.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon2.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon3.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon4.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon5.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    // For each count, only the number labels up to that count are given the
                    // info_80 colour. Higher labels are not touched and keep whatever colour they
                    // already have.
                    numberText1.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    break;
                case "2":
                    indicatorIcon1.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon2.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon3.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon4.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon5.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    numberText1.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText2.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    break;
                case "3":
                    indicatorIcon1.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon2.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon3.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon4.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    indicatorIcon5.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    numberText1.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText2.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText3.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    break;
                case "4":
                    indicatorIcon1.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon2.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon3.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon4.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon5.setImageDrawable(getResources().getDrawable(R.drawable.gray_tick_circle));
                    numberText1.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText2.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText3.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText4.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    break;
                case "5":
                    indicatorIcon1.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon2.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon3.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon4.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    indicatorIcon5.setImageDrawable(getResources().getDrawable(R.drawable.blue_tick_circle));
                    numberText1.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText2.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText3.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText4.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    numberText5.setTextColor(ContextCompat.getColor(this, R.color.info_80));
                    break;
                // A count of "-1" marks a customer without a loyalty card. Here the tick row gives
                // way to the add-card link, and this activity becomes the link's click listener.
                case "-1":
                    //user do not have loyalty card. -1 indicates unavailability of loyalty card
                    footerLayout.setVisibility(View.GONE);
                    addClubcardText.setVisibility(View.VISIBLE);
                    addClubcardText.setOnClickListener(this);
                    break;
                // Any other non-empty value, such as "6" or "abc", leaves the icons and labels
                // unchanged while the tick row stays visible.
                default:
                    break;
            }
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with Sydalio before any resources are used, so Sydalio
        // string lookups on this screen go through the wrapper.
        super.attachBaseContext(Sydalio.wrap(base));
    }

}
