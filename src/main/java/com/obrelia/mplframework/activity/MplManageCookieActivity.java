package com.obrelia.mplframework.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.sydalio.android.$InternalALPlugin;
import com.obrelia.mpl.activity.MplCoreActivity;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.events.SettingsOptionEvent;
import com.obrelia.mplframework.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The detailed cookie options that the consent screen's manage link opens: the functional and the
 * analytics and performance cookies, each on or off. Saving records the choice as accept and
 * reject do, and moves on the same way.
 */
public class MplManageCookieActivity extends MplCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_cookie);
        PreferenceStore store = PreferenceStore.getInstance(this);
        CompoundButton functional = findViewById(R.id.switch_functional);
        CompoundButton performance = findViewById(R.id.switch_performance);
        functional.setChecked(store.getBoolean("FUNCTIONAL"));
        performance.setChecked(store.getBoolean("ANALYTICS_PERFORMANCE"));
        findViewById(R.id.button_save_options).setOnClickListener(v -> {
            store.putString("OPT_IN_OUT_FLAG", "OPTED");
            store.putBoolean("FUNCTIONAL", functional.isChecked());
            EventBus.getDefault().post(new SettingsOptionEvent(100));
            store.putBoolean("ANALYTICS_PERFORMANCE", performance.isChecked());
            EventBus.getDefault().post(new SettingsOptionEvent(101));
            CommonUtils.screenNavigation(this, store.getBoolean("IS_FIRST_TIME"));
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }
}
