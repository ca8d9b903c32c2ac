package com.obrelia.mpl.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.adapter.DrawerItemCustomAdapter;
import com.obrelia.mpl.model.configurations.ResponseData;
import com.obrelia.mpl.model.navigationdrawer.DataModel;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows the "more" menu list built from the application's item map. Tapping an entry puts its
 * screen into content_frame and hides the menu, unless that entry needs a live session and the
 * session has expired.
 */
public class MplMoreMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    private int mNumberOfItems = 0;

    //A map to hold the menu list items.
    private LinkedHashMap<String, Drawable> itemMap = new LinkedHashMap<String, Drawable>();

    private List<DataModel> mDrawerItems;
    private DrawerItemCustomAdapter mMenuAdapter;
    private ListView mMenuListView;
    private ViewGroup menuContainerFragment;
    private ViewGroup menuLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Set the layout file for the fragment..
        View fragmentView = null;
        // The new layout is used only when both legacy layout and flat header are off. Either flag
        // selects the old layout.
        if ((!UiUtils.isLegacyBrand()) && (!UiUtils.isFlatHeaderEnabled())) {
            fragmentView = inflater.inflate(R.layout.fragment_mpl_more_menu, container, false);
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_mpl_more_menu_old, container, false);
        }

        // Both views are looked up in fragmentView, so this must run after inflation.
        if(UiUtils.isLightBackgroundEnabled())
        {
            fragmentView.findViewById(R.id.navigation_view_group).setBackgroundColor(getResources().getColor(R.color.white));
            fragmentView.findViewById(R.id.fl_more_menu).setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Flat header wins over the styled status bar. The toolbar belongs to the activity and may
        // be absent.
        if (UiUtils.isFlatHeaderEnabled()) {
            UiUtils.setStatusBarColor(getActivity(), R.color.more_menubar_clr);
            //set the toolbar color.
            RelativeLayout toolbar = (RelativeLayout) getActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.authorization_screenstatus_bar_clr));
            }
        } else if (UiUtils.isStatusBarStyled()) {
            UiUtils.setStatusBarColor(getActivity(), R.color.status_bar);
        }
        // Config data is cleared on every view creation, before the item map is read.
        FirstFuelApplication.getInstance().setConfigData((ResponseData) null);
        //Obtain the access the items map.
        itemMap = FirstFuelApplication.getInstance().getPremiumFilters();

        //Initialize the views..
        initView(fragmentView);


        // Keeps this instance across configuration changes. onCreateView still runs again, so the
        // menu is rebuilt and the analytics event is sent again.
        setRetainInstance(true);
        //Initialise analytics and track the bottom_menu5 event.
        new AnalyticsTracker().init(getContext());
        new AnalyticsTracker().trackEvent(getString(R.string.bottom_menu5), true);

        return fragmentView;
    }

    /**
     * loadNavigationMenuItem assigns a new mDrawerItems list, so it must run before the adapter is
     * given that list.
     */
    private void initView(View view) {

        //Generate the menu list items in this method based on configuration.
        //Keep this code before initialising the adapter.
        loadNavigationMenuItem();

        if (UiUtils.isActivityAlive((MplBaseActivity) getActivity())) {
            ((MplBaseActivity) getActivity()).setToolbarVisible(false);
        }
        mMenuListView = (ListView) view.findViewById(R.id.extra_menu_list_view);

        //Initialize the adapter
        mMenuAdapter = new DrawerItemCustomAdapter(getActivity(), R.layout.navigation_drawer_list_view_items,
                mDrawerItems);
        mMenuListView.setAdapter(mMenuAdapter);
        mMenuListView.setOnItemClickListener(this);

        // Both groups are toggled by showAlertIfSessionExpired and makeAllItemsUnSelected. They
        // stay null until this runs.
        menuLayout = (ViewGroup) view.findViewById(R.id.navigation_view_group);
        menuContainerFragment = (ViewGroup) view.findViewById(R.id.menuContainerLayout);

    }

    //Method to generate the items based on configuration..
    private void loadNavigationMenuItem() {
        // Builds a new list on every call, in the map's insertion order. A null or empty map gives
        // an empty menu. Keys that match no known title are dropped. The map's Drawable values are
        // not used; icons come from the key. Matching ignores case. Some titles come straight from
        // resources, others through Sydalio with an empty default. Keep this chain in step with
        // onItemClick, or an item will be missing or will do nothing when tapped.
        mDrawerItems = new ArrayList<DataModel>();
        // Set in every branch that adds an item, so -1 is never stored.
        int mResourceId = -1;
        if (itemMap != null && !itemMap.isEmpty()) {
            for (String mKey : itemMap.keySet()) {

                if (mKey.equalsIgnoreCase(getString(R.string.menu_car_wash))) {
                    mResourceId = R.drawable.ic_car_wt; //Car Wash image
                    mDrawerItems.add(new DataModel(mResourceId, mKey, false));
                } else if (mKey.equalsIgnoreCase(Sydalio.getString(getString(R.string.tell_friend_screentitle), ""))) {
                    mResourceId = R.drawable.ic_tell_a_friend; //Tell a friend image
                    mDrawerItems.add(new DataModel(mResourceId, mKey, false));
                } else if (mKey.equalsIgnoreCase(Sydalio.getString(getString(R.string.menu_account), ""))) {
                    mResourceId = R.drawable.ic_account; //Account image
                    mDrawerItems.add(new DataModel(mResourceId, mKey, false));
                } else if (mKey.equalsIgnoreCase(Sydalio.getString(getString(R.string.menu_products_information), ""))) {
                    mResourceId = R.drawable.ic_help; //Product Info image
                    mDrawerItems.add(new DataModel(mResourceId, mKey, false));
                } else if (mKey.equalsIgnoreCase(getString(R.string.menu_about_first_fuel))) {
                    mResourceId = R.drawable.ic_help; //Product Info image
                    mDrawerItems.add(new DataModel(mResourceId, mKey, false));
                } else if (mKey.equalsIgnoreCase(Sydalio.getString(getString(R.string.help_screentitle), ""))) {
                    mResourceId = R.drawable.help_icon; //Help image
                    mDrawerItems.add(new DataModel(mResourceId, mKey, false));
                } else if (mKey.equalsIgnoreCase(getString(R.string.menu_gift_card_activity))) {
                    mResourceId = R.drawable.ic_giftcard; //Gift image
                    mDrawerItems.add(new DataModel(mResourceId, mKey, false));
                }

            }
        }
    }

    /**
     * position indexes mDrawerItems, the same list the adapter shows. The clicked flag is set even
     * when no title matches.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FirstFuelApplication.getInstance().setMenuItemClicked(true);
        String menu_text = mDrawerItems.get(position).getName();
        Fragment mFragmentToLoad = null;
        if (!TextUtils.isEmpty(menu_text)) {
            Logger2.log("subCategory", (Object) menu_text);
            if (menu_text.equalsIgnoreCase(getString(R.string.menu_car_wash))) {
                //show car wash fragment
                mFragmentToLoad = new MplCarWashFragment();

                ((MplBaseActivity) getActivity()).showBackButton();
                // true means this screen is blocked while the session is expired. Car wash, tell a
                // friend, account and gift card pass true.
                showAlertIfSessionExpired(mFragmentToLoad, true);// is session Expired value will be true
            } else if (menu_text.equalsIgnoreCase(Sydalio.getString(getString(R.string.tell_friend_screentitle), ""))) {
                //show referafriend fragment
                mFragmentToLoad = new MplReferAFriendFragment();

                ((MplBaseActivity) getActivity()).showBackButton();
                showAlertIfSessionExpired(mFragmentToLoad, true);// is session Expired value will be true
            } else if (menu_text.equalsIgnoreCase(Sydalio.getString(getString(R.string.menu_account), ""))) {
                //show account fragment
                mFragmentToLoad = new MplAccountFragment();

                ((MplBaseActivity) getActivity()).showBackButton();
                showAlertIfSessionExpired(mFragmentToLoad, true);// is session Expired value will be true
            } else if (menu_text.equalsIgnoreCase(Sydalio.getString(getString(R.string.menu_products_information), ""))) {
                //show product info fragment
                mFragmentToLoad = new MplProductInformationFragment();

                ((MplBaseActivity) getActivity()).showBackButton();
                // false means this screen opens even with an expired session. Product info, about
                // and help pass false.
                showAlertIfSessionExpired(mFragmentToLoad, false);// is session Expired value will be false
            } else if (menu_text.equalsIgnoreCase(getString(R.string.menu_about_first_fuel))) {
                //show product info fragment
                mFragmentToLoad = new MplProductInformationFragment();

                ((MplBaseActivity) getActivity()).showBackButton();
                showAlertIfSessionExpired(mFragmentToLoad, false);// is session Expired value will be false
            } else if (menu_text.equalsIgnoreCase(Sydalio.getString(getString(R.string.help_screentitle), ""))) {
                //show help section screen
                mFragmentToLoad = new MplHelpSectionFragment();

                ((MplBaseActivity) getActivity()).showBackButton();
                showAlertIfSessionExpired(mFragmentToLoad, false);// is session Expired value will be false
            } else if (menu_text.equalsIgnoreCase(getString(R.string.menu_gift_card_activity))) {
                //show gift card activation fragment
                mFragmentToLoad = new MplGiftCardFragment();

                ((MplBaseActivity) getActivity()).showBackButton();
                showAlertIfSessionExpired(mFragmentToLoad, true);// is session Expired value will be true
            }

        }
    }

    /**
     * Method to display alert dialog if session is expired else to show corresponding fragment
     *
     * @param fragment
     */
    private void showAlertIfSessionExpired(Fragment fragment, boolean isSessionExpired) {
        // The alert appears only when the application session is expired and the caller passed
        // true. Otherwise the fragment is shown.
        if (FirstFuelApplication.getInstance().isSessionExpired() && isSessionExpired) {
            ((MplBaseActivity) getActivity()).showSessionInvalidAlert();
        } else {


            if (fragment == null)
                return;


            // The container is shown and the menu hidden before the replace.
            // makeAllItemsUnSelected makes the menu visible again.
            UiUtils.setStatusBarColor(getActivity(), R.color.app_bkg_color);
            menuContainerFragment.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            ((MplBaseActivity) getActivity()).setCurrentFragment(fragment);
            FragmentTransaction fragmentTansaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The simple class name is the tag, so only one instance per screen type can be looked
            // up by tag.
            fragmentTansaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
            // Unlike commit(), this does not throw after the activity has saved its state. The
            // change can then be lost if that state is restored.
            fragmentTansaction.commitAllowingStateLoss();


        }
    }

    /**
     * Shows the menu again and sets a new adapter, which drops any selection state. Before
     * initView has run, menuLayout is null and nothing happens. Errors are only logged.
     */
    public void makeAllItemsUnSelected() {

        try {
            if (menuLayout != null) {
                menuLayout.setVisibility(View.VISIBLE);
                mMenuAdapter = new DrawerItemCustomAdapter(getActivity(), R.layout.navigation_drawer_list_view_items,
                        mDrawerItems);
                mMenuListView.setAdapter(mMenuAdapter);
            }
        } catch (Exception ex) {
            Logger2.logError("MoreMenu", ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView and overrides the status bar color set there when the dark
        // status bar is on.
        if (UiUtils.isDarkStatusBar())
            UiUtils.setStatusBarColor(getActivity(), R.color.authorization_screenstatus_bar_clr);
    }

}
