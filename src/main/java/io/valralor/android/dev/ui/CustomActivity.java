package io.valralor.android.dev.ui;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import io.valralor.android.dev.App;
import io.valralor.android.mwDev.R;

/**
 * Base of the app's activities: applies the stored language, as App does.
 */
public class CustomActivity extends AppCompatActivity {
    private static final String TAG = "CustomActivity";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageManager.setLanguage(base, App.getLocale()));
    }

    /**
     * Shows the app's logo in the action bar.
     */
    protected void setupLogo() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.storefront_placeholder);
        }
    }
}
