/*
 * Checks how the visit-progress, offer, car-wash code and card list adapters bind their rows and
 * report taps. Each test builds model objects from inline JSON with Gson and hands them to one
 * adapter. Most tests lay the adapter out in a RecyclerView through show; the expandable offers
 * adapter is instead asked for its group and child views directly. Assertions then read row views
 * by id, comparing drawables, visibility and text. The activity built in setUp is the context and
 * content host for every list, so each call to show replaces the list an earlier call put on
 * screen.
 */
package com.obrelia.mpl.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplOfferDetailsActivity;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.model.offers.NonLoyaltyOffers;
import com.obrelia.mpl.model.offers.OfferFooterList;
import com.obrelia.mpl.model.offers.Offers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the offers, car-wash and gift-card lists that their screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OffersListsTest {

    /**
     * One shared Gson turns the JSON strings into model objects; JSON keys that match no model
     * field are ignored, and fields with no key keep their defaults.
     */
    private static final Gson GSON = new Gson();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The AppCompat theme goes on the application before the activity is built, because an
        // AppCompatActivity created without an AppCompat theme throws.
        RuntimeEnvironment.getApplication().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // setup() takes the activity through create, start and resume, so it can host the lists
        // and record the activities that taps start.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The adapter's rows, laid out in a list on the screen. */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out at an exact 1080 by 4000 pixels makes the RecyclerView bind its
        // rows at once; without this no view holders exist and row() finds none. The 4000-pixel
        // height leaves room for every row these tests read, five at most.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for such a row throws a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view with that id must be a TextView, or the cast throws a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void visitTicksFillTheVisitsMadeAndCountFromTheRange() {
        // Five circles and two visits made: positions 0 and 1 are expected to carry the blue tick
        // and position 2 onward the gray one. The range "6-10" numbers the labels from 6 at
        // position 0 to 10 at position 4.
        RecyclerView list = show(new VisitProgressAdapter(activity, 5, 2, false, "6-10"));
        assertEquals(5, list.getAdapter().getItemCount());
        // getCreatedFromResId gives the drawable resource the ImageView was set from, which is how
        // the tick colour is compared.
        assertEquals(R.drawable.blue_tick_circle, shadowOf(((ImageView) row(list, 1).findViewById(R.id.visit_tick)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.gray_tick_circle, shadowOf(((ImageView) row(list, 2).findViewById(R.id.visit_tick)).getDrawable()).getCreatedFromResId());
        assertEquals("6", text(row(list, 0), R.id.visit_label));
        assertEquals("10", text(row(list, 4), R.id.visit_label));

        // Built without a range argument, the adapter is expected to hide the labels (GONE) rather
        // than number them.
        list = show(new VisitProgressAdapter(activity, 8, 0, false));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.visit_label).getVisibility());
    }

    @Test
    public void visitRewardWithoutLoyaltyCardOffersToAddOne() {
        // The footer model's numbers arrive as JSON strings. In this test the visitCount of -1 is
        // the footer without a card, and the one carrying a cardAlias is the footer with a card.
        OfferFooterList noCard = GSON.fromJson("{\"maxCircles\":\"5\",\"visitCount\":\"-1\",\"description\":\"Fill up five times\"}", OfferFooterList.class);
        OfferFooterList card = GSON.fromJson("{\"maxCircles\":\"5\",\"visitCount\":\"3\",\"cardAlias\":\"1234\"}", OfferFooterList.class);
        OfferFooterAdapter adapter = new OfferFooterAdapter(Arrays.asList(noCard, card), null, activity);
        // The tap count is held in a one-element array because a lambda can only capture
        // effectively final locals.
        final int[] taps = {0};
        adapter.setOnFooterItemSelectedListener(() -> taps[0]++);
        RecyclerView list = show(adapter);

        View withoutCard = row(list, 0);
        assertEquals(View.GONE, withoutCard.findViewById(R.id.footer_ticks).getVisibility());
        // On the footer without a card the ticks are hidden, and its add-card view must reach the
        // footer listener exactly once.
        withoutCard.findViewById(R.id.footer_add_card).performClick();
        assertEquals(1, taps[0]);

        View withCard = row(list, 1);
        assertEquals(View.GONE, withCard.findViewById(R.id.footer_add_card).getVisibility());
        // The alias is shown with four asterisks in front, so 1234 reads ****1234. The nested tick
        // list has as many rows as maxCircles, here five.
        assertEquals("****1234", text(withCard, R.id.footer_card_alias));
        assertEquals(5, ((RecyclerView) withCard.findViewById(R.id.footer_ticks)).getAdapter().getItemCount());
    }

    @Test
    public void anOffersWebPageOpensInTheOfferDetailsScreen() {
        // Only the first offer carries an offerUrl, so only its child view should show an action
        // that opens a page.
        List<NonLoyaltyOffers> offers = Arrays.asList(
                GSON.fromJson("{\"title\":\"Car wash for less\",\"description\":\"Half price\",\"offerUrl\":\"https://example.com/wash\"}", NonLoyaltyOffers.class),
                GSON.fromJson("{\"title\":\"Join\",\"description\":\"Collect points\"}", NonLoyaltyOffers.class));
        ExpandableListView listView = new ExpandableListView(activity);
        // The ExpandableListView is handed to the adapter but never laid out; views are asked for
        // directly, with a bare FrameLayout as the parent.
        NonLoyaltyOffersExpandableAdapter adapter = new NonLoyaltyOffersExpandableAdapter(activity, offers, listView);
        FrameLayout parent = new FrameLayout(activity);

        assertEquals("Car wash for less", text(adapter.getGroupView(0, false, null, parent), R.id.row_title));
        View withPage = adapter.getChildView(0, 0, true, null, parent);
        assertEquals("Half price", text(withPage, R.id.row_detail));
        withPage.findViewById(R.id.row_action).performClick();
        // getNextStartedActivity returns the intent that the click started, which must target
        // MplOfferDetailsActivity and carry the offer's page in the url extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MplOfferDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/wash", opened.getStringExtra("url"));

        // The offer without offerUrl hides its action view.
        assertEquals(View.GONE, adapter.getChildView(1, 0, true, null, parent).findViewById(R.id.row_action).getVisibility());
    }

    @Test
    public void offersShowTheirOptInAndReportTheTappedOne() {
        // Each offer's title and opt-in flag sit in a metadata list of name/value pairs. An optIn
        // value of "true" should show the action view, and "false" should hide it.
        List<Offers> offers = Arrays.asList(
                GSON.fromJson("{\"offerReferenceId\":\"OF-10\",\"metadata\":[{\"name\":\"title\",\"value\":\"5p off\"},{\"name\":\"optIn\",\"value\":\"true\"}]}", Offers.class),
                GSON.fromJson("{\"offerReferenceId\":\"OF-11\",\"metadata\":[{\"name\":\"title\",\"value\":\"Double points\"},{\"name\":\"optIn\",\"value\":\"false\"}]}", Offers.class));
        OffersAdapter adapter = new OffersAdapter(activity, offers);
        final List<Integer> tapped = new ArrayList<>();
        // The listener receives the tapped position, so a tap on the second row records [1].
        adapter.setOnOfferClickListener(tapped::add);
        RecyclerView list = show(adapter);

        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.row_action).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.row_action).getVisibility());
        row(list, 1).performClick();
        assertEquals(Arrays.asList(1), tapped);
    }

    @Test
    public void usedOrExpiredCodesSayWhichTheyAre() {
        // Of these two rows, the one whose daysToExpire is "Expired" should read "Expired on" plus
        // washCodeExpireDate. The other should read "Used on" plus washCodeUsedDate.
        List<WashCodesUsedOrExpired> codes = Arrays.asList(
                GSON.fromJson("{\"washCode\":\"105577\",\"daysToExpire\":\"Expired\",\"washCodeExpireDate\":\"2024-01-31\"}", WashCodesUsedOrExpired.class),
                GSON.fromJson("{\"washCode\":\"482913\",\"daysToExpire\":\"12\",\"washCodeUsedDate\":\"2025-03-02\"}", WashCodesUsedOrExpired.class));
        ExpiredWashCodesAdapter adapter = new ExpiredWashCodesAdapter(activity, codes, 2);
        final List<WashCodesUsedOrExpired> tapped = new ArrayList<>();
        adapter.setListener(tapped::add);
        RecyclerView list = show(adapter);

        assertEquals("Expired on 2024-01-31", text(row(list, 0), R.id.row_action));
        assertEquals("Used on 2025-03-02", text(row(list, 1), R.id.row_action));
        row(list, 0).performClick();
        // The listener is given the tapped row's model object, compared here by equals with the
        // list element.
        assertEquals(codes.get(0), tapped.get(0));
    }

    @Test
    public void giftCardTapsGoToTheGiftCardListenerAlone() {
        List<Cards> cards = Arrays.asList(GSON.fromJson("{\"cardId\":\"7\",\"cardAlias\":\"4321\",\"currentBalance\":\"20.00\",\"selected\":true}", Cards.class));
        final List<String> told = new ArrayList<>();
        // Both listeners are set through calls on the classes, not on adapter instances, so each
        // adapter must route its taps to its own listener. told records which listener fired and
        // in what order.
        CardListAdapter.setCardSelectListener(position -> told.add("fund screen " + position));
        GiftCardAdapter.setListener(position -> told.add("gift card tab " + position));

        RecyclerView list = show(new GiftCardAdapter(cards, activity));
        assertTrue(text(row(list, 0), R.id.row_detail).endsWith("20.00"));
        row(list, 0).performClick();
        // A tap on a GiftCardAdapter row reaches only the gift-card listener; the card-select
        // listener stays silent.
        assertEquals(Arrays.asList("gift card tab 0"), told);

        // The same card in CardListAdapter, with the third argument true. Its selected flag should
        // show as the blue tick, and the tap should reach the card-select listener, appended after
        // the earlier entry.
        list = show(new CardListAdapter(cards, activity, true));
        assertEquals(R.drawable.blue_tick_circle, shadowOf(((ImageView) row(list, 0).findViewById(R.id.row_icon)).getDrawable()).getCreatedFromResId());
        row(list, 0).performClick();
        assertEquals(Arrays.asList("gift card tab 0", "fund screen 0"), told);
    }
}
