/*
 * Covers ActSplash's language choice. On a first start, after a delay, it shows a non-cancellable
 * dialog of two languages, stores the choice under "lang" and moves on to ActMain. When a language
 * is already stored, it goes on to ActMain after the same delay without a dialog, and a splash
 * finished early shows no dialog.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 1: the first start asks for the language and stores it; a later start goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class ActSplashTest {

  /** An app whose language was stored by an earlier start. */
  public static class StartedBeforeApp extends App {
    /**
     * Stores "lang" before App initialises, so App finds a language just as an earlier start would
     * have left it.
     */
    @Override
    protected void attachBaseContext(Context base) {
      // commit writes synchronously, so the value is already in place when super.attachBaseContext
      // runs.
      base.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("lang", "sr").commit();
      super.attachBaseContext(base);
    }
  }

  @Test
  public void firstStartAsksForLanguageAndStoresIt() {
    // With nothing stored, App reports that no locale is set yet.
    assertEquals(Boolean.FALSE, App.isLocaleSet);
    ActSplash splash = Robolectric.setupActivity(ActSplash.class);
    // 1.5 seconds of main-looper time lets the splash's delayed step run and show the dialog.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView list = dialog.getListView();
    assertEquals(2, list.getCount());
    assertEquals("English", list.getAdapter().getItem(0));
    assertEquals("Srpski", list.getAdapter().getItem(1));
    assertTrue(dialog.isShowing());
    assertFalse(shadowOf(dialog).isCancelable());

    // Picking position 1, Srpski, should store "sr", start ActMain and finish the splash.
    list.performItemClick(list.getChildAt(1), 1, 0);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("sr", App.getLocale());
    assertEquals("sr", splash.getSharedPreferences("", Context.MODE_PRIVATE).getString("lang", null));
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void leavingBeforeTheDialogShowsNone() {
    ActivityController<ActSplash> splash = Robolectric.buildActivity(ActSplash.class).setup();
    // Finishing and destroying the splash before the 1.5 seconds pass must keep the pending dialog
    // from appearing.
    splash.get().finish();
    splash.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  @Config(application = StartedBeforeApp.class)
  public void laterStartSkipsTheDialog() {
    assertEquals(Boolean.TRUE, App.isLocaleSet);
    assertEquals("sr", App.getLocale());
    ActSplash splash = Robolectric.setupActivity(ActSplash.class);
    // Nothing is started right away; the move to ActMain also waits for the delay.
    assertNull(shadowOf(splash).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

    assertNull(ShadowDialog.getLatestDialog());
    assertEquals(ActMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }
}
