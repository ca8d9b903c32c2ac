/*
 * Base activity for the screens that extend it, wrapping each one's context with Sydalio. On
 * creation, when the application's SDK config exists and enables auto restart, a CrashHandler
 * bound to this activity becomes the default uncaught exception handler for all threads, replacing
 * any earlier one.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;

import unnamed.CrashHandler;

public abstract class MplCoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirstFuelApplication.getInstance().getSdkConfig() != null && FirstFuelApplication.getInstance().getSdkConfig().isEnableAutoRestart()) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
