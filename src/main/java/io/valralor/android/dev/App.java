/*
 * Holds process-wide state that activities read through static fields and methods.
 * attachBaseContext loads the stored language first and wraps the base context with it. onCreate
 * then sets up analytics, a persistent instance UUID, the save-support flag, screen metrics and
 * the interstitial. setLocale and getLocaleName serve the language dialog in ActSplash. The app
 * also watches activity lifecycles and counts started activities so it can report when the app
 * leaves the foreground. The static context must be set before the other static helpers are used;
 * that is why it is assigned first in both entry points.
 */
package io.valralor.android.dev;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gemius.sdk.audience.AudienceConfig;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dotmetrics.analytics.Dotmetrics;

import io.valralor.android.dev.ui.LanguageManager;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.workers.DfpInterstitial;
import io.valralor.android.mwDev.R;

import java.security.MessageDigest;
import java.util.UUID;

public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

  private static final String TAG = "App";

  /**
   * Assigned only in onCreate, so showDfpInterstitial works only after the application has been
   * created.
   */
  private static DfpInterstitial dfpInterstitial;

  /**
   * Holds the base context from attachBaseContext, then the application itself from onCreate
   * onward.
   */
  private static Context context;
  /**
   * Normalized code: a stored "si" is held here as "sl".
   */
  public static String locale;
  /**
   * False means several languages exist and none has been stored yet, so ActSplash must ask.
   */
  public static Boolean isLocaleSet;
  /**
   * ThreadEnforcer.ANY lets the bus register and post from any thread.
   */
  public static final Bus bus = new Bus(ThreadEnforcer.ANY);

  public static String screenSize;
  public static int screenDensity;
  public static int screenWidthPixels;
  public static int screenHeightPixels;
  /**
   * For example "ss=NORMAL&sd=420&sw=1080&sh=2220", built once in onCreate.
   */
  public static String screenURLparams;
  public static String instanceUUID;
  public static boolean saveSupport;

  @Override
  protected void attachBaseContext(Context base) {
    // attachBaseContext runs before onCreate.
    context = base;
    // Must run before the next line, because getLocale returns what checkLocale sets.
    checkLocale(base);
    // The wrapped context carries the chosen language, so resources load in it from the start.
    super.attachBaseContext(LanguageManager.setLanguage(base, getLocale()));

  }

  @Override
  public void onCreate() {
    super.onCreate();

    // init DotMetrics
    Dotmetrics.init(this);

    context = this;
    instanceUUID = getInstanceUUID();
    checkSaveSupport();

    screenSize = getScreenSize();
    screenDensity = getScreenDensity();
    getScreenPixelDimensions();
    // Width and height were already swapped into portrait order by getScreenPixelDimensions.
    screenURLparams = "ss=" + screenSize + "&sd=" + screenDensity + "&sw=" + screenWidthPixels + "&sh=" + screenHeightPixels;

    dfpInterstitial = new DfpInterstitial(this);
    // An empty resource leaves the interstitial with no ad unit.
    if (!getString(R.string.dfp_interstitial).equals("")) {
      dfpInterstitial.setAdUnit(getString(R.string.dfp_interstitial));
    }

    // Turns on the activity counters below.
    registerActivityLifecycleCallbacks(this);

    // enable Gemius if a script identifier is configured
    if (!TextUtils.isEmpty(getResources().getString(R.string.gemius_audience_script_identifier))) {
      AudienceConfig.getSingleton().setScriptIdentifier(getResources().getString(R.string.gemius_audience_script_identifier));
    }

  }

  /**
   * Logs the Base64 of a SHA digest of each signing certificate; a lookup failure is logged, not
   * thrown.
   */
  private void displayKeyHash() {

    try {
      PackageInfo info = getPackageManager().getPackageInfo(
          getApplicationContext().getPackageName(),
          PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        // A new digest for each signature, so the hashes do not mix.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        Log.e("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    } catch (Exception e) {
      Log.e(TAG, "display key hash error: " + e.getLocalizedMessage());
    }

  }

  public static void showDfpInterstitial(Activity activity) {
    dfpInterstitial.showInterstitial(activity);
  }

  private static void checkSaveSupport() {
    Context context = getContext();
    // Depends on context having been set earlier in onCreate.
    saveSupport = context.getResources().getBoolean(R.bool.save_support);
  }

  public static Context getContext() {
    return context;
  }

  public static String getAppName() {
    String appName = context.getResources().getString(R.string.app_name);
    // Only for "sr" and that exact app name is the name swapped for its Latin form; other names
    // are returned as they are.
    if (locale.equals("sr") && appName.equals("Демо маркет")) {
      appName = "Demo market";
    }
    return appName;
  }

  public static String getLocale() {
    return locale;
  }

  /**
   * Returns the display name for a language code, or the code itself if it is unknown.
   */
  public static String getLocaleName(Context context, String locale) {
    // Both "si" and "sl" map to the Slovenian label; an unknown code such as "fr" comes back as
    // "fr".
    String localeName;
    switch (locale) {
      case "en":
        localeName = context.getString(R.string.language_en);
        break;
      case "sr":
        localeName = context.getString(R.string.language_sr);
        break;
      case "cu":
        localeName = context.getString(R.string.language_cu);
        break;
      case "hr":
        localeName = context.getString(R.string.language_hr);
        break;
      case "bs":
        localeName = context.getString(R.string.language_bs);
        break;
      case "sl":
        localeName = context.getString(R.string.language_sl);
        break;
      case "si":
        localeName = context.getString(R.string.language_sl);
        break;
      case "mk":
        localeName = context.getString(R.string.language_mk);
        break;
      case "bg":
        localeName = context.getString(R.string.language_bg);
        break;
      case "hu":
        localeName = context.getString(R.string.language_hu);
        break;
      case "al":
        localeName = context.getString(R.string.language_al);
        break;
      case "it":
        localeName = context.getString(R.string.language_it);
        break;
      case "de":
        localeName = context.getString(R.string.language_de);
        break;
      case "es":
        localeName = context.getString(R.string.language_es);
        break;
      case "lt":
        localeName = context.getString(R.string.language_lt);
        break;
      default:
        localeName = locale;
    }
    return localeName;
  }

  private String getInstanceUUID() {
    // The same preferences file that setLocale and checkLocale use.
    SharedPreferences prefs = getSharedPreferences("", MODE_PRIVATE);
    String instanceUUID = prefs.getString("instanceUUID", "");

    // On first launch a random UUID is stored; later starts read it back, so it stays the same
    // until app data is cleared.
    if (instanceUUID.equals("")) {
      instanceUUID = UUID.randomUUID().toString();
      prefs.edit().putString("instanceUUID", instanceUUID).apply();
    }

    return instanceUUID;
  }

  @SuppressLint("CommitPrefEdits")
  public static void setLocale(String locale) {
    final SharedPreferences settings = getContext().getSharedPreferences("", Context.MODE_PRIVATE);
    // apply writes in the background; the in-memory locale below updates at once.
    settings.edit().putString("lang", locale).apply();

    // we save "si" but use "sl"
    String l = locale;
    if (locale.equals("si"))
      l = "sl";

    App.locale = l;
  }

  public void restartApp() {
    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
    // Clearing the task makes the launch activity the new root of a fresh task.
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mStartActivity);
  }

  /**
   * Static and given its context, because it runs from attachBaseContext before the application is
   * fully set up. Example: nothing stored and a list "sr,en" gives locale "sr" and isLocaleSet
   * false; a list of only "en" gives "en" and true.
   */
  private static void checkLocale(Context context) {
    String mLocale;
    SharedPreferences prefs = context.getSharedPreferences("", MODE_PRIVATE);
    mLocale = prefs.getString("lang", "");

    if (mLocale.equals("")) {
      // An unset language falls back to the first listed code, in memory only, so the next start
      // asks again until a choice is stored by setLocale.
      String localesArray[] = context.getResources().getString(R.string.language).split(",");
      // set default language to be the 1st from array
      locale = (localesArray[0].equals("si")) ? "sl" : localesArray[0];

      // if there is just one language, set as it and don't show the language dialog
      if (localesArray.length < 2) {
        isLocaleSet = true;
      } else {
        isLocaleSet = false;
      }
    } else {
      // if language is different than si/sl mLocale will be the same
      mLocale = (mLocale.equals("si")) ? "sl" : mLocale;

      locale = mLocale;
      isLocaleSet = true;
    }
  }

  /**
   * Checks from largest to smallest and keeps the first match; anything below SMALL stays
   * "UNKNOWN".
   */
  private String getScreenSize() {

    String screenSize = "UNKNOWN";

    if ((getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE))) {
      screenSize = "XLARGE";

    } else if ((getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE))) {
      screenSize = "LARGE";

    } else if ((getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_NORMAL))) {
      screenSize = "NORMAL";

    } else if ((getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_SMALL))) {
      screenSize = "SMALL";
    }

    return screenSize;

  }

  private int getScreenDensity() {
    // Dots per inch, for example 420.
    return getResources().getDisplayMetrics().densityDpi;
  }

  private void getScreenPixelDimensions() {

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;

    // The shorter side is always reported as the width: a 2220x1080 landscape display gives width
    // 1080 and height 2220.
    if (width < height) {
      screenWidthPixels = width;
      screenHeightPixels = height;

    } else {
      screenWidthPixels = height;
      screenHeightPixels = width;
    }

  }

  /**
   * Activities started but not yet stopped.
   */
  int activitiesCount = 0;
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(android.app.Activity activity) {
    activitiesCount++;
  }

  @Override
  public void onActivityResumed(android.app.Activity activity) {

  }

  @Override
  public void onActivityPaused(android.app.Activity activity) {

  }

  @Override
  public void onActivityStopped(android.app.Activity activity) {
    activitiesCount--;
    // Zero means no activity is visible, so the app is treated as having gone to the background;
    // an activity stopped to be re-created (rotation) does not count.
    if (activitiesCount == 0 && !activity.isChangingConfigurations()) {
      // App went in background
      DotMetricsAnalytics.send(this, "ApplicationExit");
    }
  }

  @Override
  public void onActivitySaveInstanceState(android.app.Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(android.app.Activity activity) {

  }
}
