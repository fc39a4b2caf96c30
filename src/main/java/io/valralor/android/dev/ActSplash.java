/*
 * Shows the splash and then opens ActMain, or first asks the user to pick a language when none is
 * stored. After creating notification channels, it reads App.isLocaleSet, which App.checkLocale
 * filled in before any activity exists. If a language is set, it waits the configured delay and
 * moves on. If not, it waits at least 500 ms and shows a language dialog that the user cannot
 * dismiss. Every path to ActMain goes through finishAndStartMainActivity, which starts FCM first.
 * Delayed steps run on one Handler that onDestroy clears.
 */
package io.valralor.android.dev;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.valralor.android.dev.push.Fcm;
import io.valralor.android.dev.push.NotificationChannels;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.mwDev.R;

/**
 * displays splash screen if locale was already set, otherwise gives user to choose language, notifies
 * FCM service and finally launches ActMain
 */
public class ActSplash extends CustomActivity {

  private static final String TAG = "ActSplash";

  /** Runs the splash's delayed step; cleared when the splash is destroyed first. */
  private final Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // notification channels
    NotificationChannels.createNotificationChannels(this);

    // Delay in milliseconds, passed straight to postDelayed.
    int splashDelay = getResources().getInteger(R.integer.splashscreen_delay);

    if (App.isLocaleSet) {
      // display splash screen specified number of milliseconds times (regardless of app startup condition ie. if it's cold start or open)
      if (splashDelay > 0) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            finishAndStartMainActivity();
          }
        }, splashDelay);
      } else {
        // A zero or negative delay opens the main activity from within onCreate, with no splash
        // pause.
        finishAndStartMainActivity();
      }

    } else {
      Log.e(TAG, "language not set");
      // language dialog is shown after at least 750 ms
      if (splashDelay < 500) {
        // A short delay is raised: 300 becomes 750, while 600 is kept as 600 because only values
        // under 500 are replaced.
        splashDelay = 750;
      }
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showDialog();
        }
      }, splashDelay);
    }

  }

  @Override
  protected void onDestroy() {
    // A null token removes every pending runnable, so a splash destroyed early neither opens
    // ActMain nor shows the dialog later.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void showDialog() {

    // The same comma-separated list that App.checkLocale reads; its order fixes each language's
    // position in the dialog.
    final String[] languagesArray = getResources().getString(R.string.language).split(",");

      String[] languages = new String[languagesArray.length];
      for (int i = 0; i < languagesArray.length; i++) {
        String language = languagesArray[i];
        // Codes that getLocaleName does not know are shown as the raw code.
        languages[i] = App.getLocaleName(this, language);
      }

      DialogInterface.OnClickListener languageOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The clicked position indexes the raw codes, so picking "si" stores "si" while
          // App.locale becomes "sl".
          App.setLocale(languagesArray[which]);
          // Marks the language as chosen for this process; the stored choice makes checkLocale set
          // it again on later starts.
          App.isLocaleSet = true;

          finishAndStartMainActivity();
        }
      };

      // Icons are matched to languages by position in the array.
      TypedArray iconsArray = getResources().obtainTypedArray(R.array.languages_icons);
      int[] languageIcons = new int[iconsArray.length()];
      for (int i = 0; i < iconsArray.length(); i++) {
        // An entry that is not a resource reference yields 0.
        languageIcons[i] = iconsArray.getResourceId(i, 0);
      }
      iconsArray.recycle();

      // With icons the dialog uses custom rows; without them it is a plain text list. Not
      // cancelable, because only a click leads on to ActMain.
      if (languageIcons.length > 0) {
        new AlertDialog.Builder(this)
            .setAdapter(new ArrayAdapterWithIcon(languages, languageIcons), languageOnClickListener).setCancelable(false).show();
      } else {
        new AlertDialog.Builder(this)
            .setItems(languages, languageOnClickListener).setCancelable(false).show();
      }
    }


  /**
   * Builds each row from dialog_language_item, putting the label and the icon at the same position
   * side by side.
   */
  private class ArrayAdapterWithIcon extends BaseAdapter {

    String[] items;
    int[] icons;

    private ArrayAdapterWithIcon(String[] items, int[] icons) {
      this.items = items;
      this.icons = icons;
    }

    @Override
    public int getCount() {
      return items.length;
    }

    @Override
    public Object getItem(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      // Every id is 0; the click listener works from the position instead.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Inflates a new row on every call and does not reuse convertView.
      View row = LayoutInflater.from(ActSplash.this).inflate(R.layout.dialog_language_item, parent, false);
      TextView label = row.findViewById(R.id.text);
      label.setText(items[position]);

      ImageView icon = row.findViewById(R.id.image);
      icon.setImageResource(icons[position]);

      return row;
    }
  }

  private void fcmInit() {
    new Fcm(ActSplash.this).appStart();
  }

  private void finishAndStartMainActivity() {
    // Runs FCM startup each time the splash hands over, before the main activity starts.
    fcmInit();
    Intent intent = new Intent(ActSplash.this, ActMain.class);
    startActivity(intent);
    // Finishing removes the splash, so Back from ActMain does not return to it.
    finish();
  }

}
