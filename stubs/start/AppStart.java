/*
 * The app's start on this machine: Robolectric is its host. Starts the backend stand-in, then
 * launches the app as Android does (App, then the manifest's launcher ActSplash), follows a first
 * start through the language choice (the first language) to ActMain with its tabs loaded, and
 * prints the visible texts of each screen it reaches, with a screenshot of each under
 * target/screens/. It drives a first start only and asserts nothing.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.valralor.android.dev.ActSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    backend.BackendStub.start();
    Activity splash = Robolectric.buildActivity(ActSplash.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Dialog dialog = ShadowDialog.getLatestDialog();
    show("ActSplash", splash.getWindow().getDecorView());
    if (dialog != null) {
      show("Language dialog", dialog.getWindow().getDecorView());
      ListView languages = ((AlertDialog) dialog).getListView();
      languages.performItemClick(languages.getChildAt(0), 0, 0);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Intent next = shadowOf(splash).getNextStartedActivity();
    Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    TabLayout tabs = null;
    for (int i = 0; i < 500 && (tabs == null || tabs.getTabCount() == 0); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
      tabs = main.findViewById(io.valralor.android.mwDev.R.id.tabs);
    }
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    show(main.getClass().getSimpleName(), main.getWindow().getDecorView());
  }

  private static void show(String screen, View root) throws Exception {
    System.out.println("== " + screen + " ==");
    printTexts(root);
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screens");
    dir.mkdirs();
    File file = new File(dir, screen.replace(' ', '_') + ".png");
    FileOutputStream out = new FileOutputStream(file);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("(screenshot " + file + ")");
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
