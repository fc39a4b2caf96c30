/*
 * Builds a context whose configuration carries the given language's locale; it is applied in
 * attachBaseContext.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources speak the chosen language.
 */
public class LanguageManager {
    private static final String TAG = "LanguageManager";

    public static Context setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the process-wide default locale, which affects formatting everywhere.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
