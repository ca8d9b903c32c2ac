/*
 * Lays out a card offers screen: it looks up the points texts and the register card icon, and
 * fills a vertical RecyclerView with a CardOffersAdapter built from this context alone. It extends
 * AppCompatActivity directly, so the crash handler installed by MplCoreActivity does not apply
 * here.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.CardOffersAdapter;

public class MplCardOffersActivity extends AppCompatActivity {
    private TextView loyaltyPointsText;
    private TextView rewardRedeemPointsText;
    private ImageView registerCardIcon;
    private RecyclerView redeemCardsRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_card_offers);

        loyaltyPointsText = findViewById(R.id.loyalty_points_tv);
        rewardRedeemPointsText = findViewById(R.id.txt_reward_redeem_points);
        registerCardIcon = findViewById(R.id.register_card);
        redeemCardsRecycler = findViewById(R.id.redeem_cards_recyclerView);
        redeemCardsRecycler.setHasFixedSize(true);
        // A default LinearLayoutManager scrolls vertically. The setHasFixedSize call above tells
        // the RecyclerView that its own size does not change with the adapter's contents.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        redeemCardsRecycler.setLayoutManager(layoutManager);

        CardOffersAdapter adapter = new CardOffersAdapter(this);
        redeemCardsRecycler.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Sydalio wrapping, so that strings on this screen are resolved through its localization.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
