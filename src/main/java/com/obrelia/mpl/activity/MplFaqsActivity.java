/*
 * Shows one category of the cached FAQ response as an expandable list, with the header showing the
 * category title passed in the launching intent. onCreate sets up the header and back button, then
 * calls loadFaqs, either at once or after a short delay with a progress indicator on one device
 * model. loadFaqs reads FAQ_CATEGORY_TYPE and FAQ_CATEGORY from the intent, picks that entry from
 * the application's FAQ cache and binds its sub-list to a FaqAdapter. onGroupExpand then keeps at
 * most one group open, tracking it in expandedGroup.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.FaqAdapter;
import com.obrelia.mpl.model.faqnew.FaqSubList;
import com.obrelia.mpl.model.faqnew.ResponseData;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.Logger2;

import java.util.List;

/**
 * Faqs activity class used to show the FAQ's screens
 */
public class MplFaqsActivity extends Activity implements
		View.OnClickListener,ExpandableListView.OnGroupExpandListener,FaqAdapter.FaqAdapterListener {

	private TextView headerText;
	private ExpandableListView categoriesList;
	private ImageButton backButton;
	/**
	 * Taken from the application's cached FAQ response in loadFaqs; it stays null when no response
	 * is cached.
	 */
	private List<ResponseData> responseDataList;
	private List<FaqSubList> faqSubLists;
	/**
	 * Index into responseDataList read from FAQ_CATEGORY; it stays 0 when the intent has no such
	 * key, so the first category is shown.
	 */
	private int category;

	private String categoryType;
	/**
	 * Position of the group expanded last, or -1 before any expansion; it is not reset when the
	 * user collapses that group.
	 */
	private int expandedGroup = -1;

	private void ensureLegacyStatusBar() {
		// The status bar colour is set only on tablets, in landscape, on legacy devices or on
		// small screens, as judged by UiUtils; otherwise the current colour is kept.
		if (UiUtils.isTablet() || UiUtils.isLandscape()|| UiUtils.isLegacyDevice()|| UiUtils.isSmallScreen()) {
			UiUtils.setStatusBarColor(this,R.color.service_facility_status_bar_color);
		}
	}
	/**
	 * Initialize all the views
	 */
	private void initViews() {
		ensureLegacyStatusBar();
		headerText = findViewById(R.id.header_text);

		try {
			// One line with an ellipsis, so a long category title cannot wrap inside the header.
			headerText.setMaxLines(1);
			headerText.setEllipsize(TextUtils.TruncateAt.END);

			final RelativeLayout.LayoutParams headerLeftLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final int leftMarginPx =UiUtils.dpToPx(headerText.getContext(),26);
			final int topMarginPx = UiUtils.dpToPx(headerText.getContext(),2);
			// The left margin is reused on the right, so the centred title is inset equally on
			// both sides.
			final int rightMarginPx = leftMarginPx;
			final int bottomMarginPx = 0;
			headerLeftLayoutParams.setMargins(leftMarginPx, topMarginPx,
					rightMarginPx, bottomMarginPx);
			// -1 is RelativeLayout.TRUE, so the title is centred in the header; these new params
			// replace whatever rules the layout file gave the view.
			headerLeftLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			headerText.setLayoutParams(headerLeftLayoutParams);
			headerText.setGravity(Gravity.CENTER);
		} catch (NullPointerException e) {
			Logger2.logError("Faq", e);
		}
		catch (Exception e) {
			Logger2.logError("Faq", e);
		}
		categoriesList = findViewById(R.id.categories);
		backButton = findViewById(R.id.header_back_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.header_back_btn) {
			UiUtils.hideKeyboard(this, backButton);
			// onBackPressed closes the screen and sets the slide animation; the same transition is
			// then set again here.
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_section_faqs_lyt);

		/* initialize the views */
		initViews();
		Logger2.log("Device model", Build.MODEL);
		// On this one device model, progress is shown first and loading is deferred by 30 ms.
		// loadFaqs hides it 400 ms after loading ends, under the same model check, so the
		// two checks must change together.
		if(Build.MODEL.equalsIgnoreCase("SM-G900H")){
			UiUtils.showProgress(this);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadFaqs();
				}
			}, 30);
		}else{
			loadFaqs();
		}

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// With group 2 open, expanding group 5 collapses 2 and records 5; expanding the recorded
		// group again collapses nothing.
		if (expandedGroup != -1 && groupPosition != expandedGroup) {
			categoriesList.collapseGroup(expandedGroup);
		}
		expandedGroup = groupPosition;
	}



	@Override
	protected void onResume() {
		super.onResume();
        Logger2.log("onResume","called");
	}


	@Override
	protected void onStart() {
		super.onStart();

	}




	/**
	 * Method used to load the Faqs details
	 */
	private void loadFaqs() {


		// Both extras are optional; when a key is absent, its field keeps the value it already
		// had.
		Bundle bundle = getIntent().getExtras();

		// get category type from bundle
		if (bundle != null && bundle.containsKey("FAQ_CATEGORY_TYPE")) {
			categoryType = bundle.getString("FAQ_CATEGORY_TYPE");
		}
		// get category from bundle
		if (bundle != null && bundle.containsKey("FAQ_CATEGORY")) {
			category = bundle.getInt("FAQ_CATEGORY");
		}

		Sydalio.setText(headerText, categoryType);
		// When the application holds no FAQ response, responseDataList keeps its earlier value,
		// which is null on the first load.
		if(FirstFuelApplication.getInstance().getFaqResponse()!=null) {
			responseDataList = FirstFuelApplication.getInstance().getFaqResponse().getResponseData();
		}


		if (responseDataList != null) {
			// FAQ_CATEGORY must index an entry of the cached list. Values outside the list are
			// screened out here.
			if (!responseDataList.isEmpty() && category > -1
					&& responseDataList.size() > category) {


                // With three categories, FAQ_CATEGORY values 0 to 2 load a list, while 3 or -1
                // leave the list without an adapter.
                faqSubLists = responseDataList.get(category).getFaqSubList();
                if (faqSubLists != null) {
                    final FaqAdapter helpAdapter = new FaqAdapter(this,faqSubLists,category);
					// The listener is registered through the FaqAdapter class rather than the new
					// instance, before the adapter is attached to the list.
					FaqAdapter.setListener(this);
					categoriesList.setAdapter(helpAdapter);
					// The expand listener is attached only when an adapter was set, so
					// onGroupExpand runs only for a bound list.
					categoriesList.setOnGroupExpandListener(this);
				}
			}
		}
		if(Build.MODEL.equalsIgnoreCase("SM-G900H")){
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This runs even when no adapter was bound, so the progress shown in onCreate
					// is hidden on that model in every case.
					UiUtils.hideProgress();
				}
			}, 400);
		}
	}


	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Sydalio so its localized strings apply to this activity.
		super.attachBaseContext(Sydalio.wrap(newBase));
	}
}
