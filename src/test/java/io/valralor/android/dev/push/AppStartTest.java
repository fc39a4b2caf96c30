/*
 * Runs under the ActSplashTest.StartedBeforeApp application and reads the topic set straight from
 * the FirebaseMessaging instance. That set keeps its content across tests, so setUp clears it and
 * stores team t2 as a chosen push category. The first test follows the splash start: the
 * notification channels exist at once, topics are subscribed only after 1.5 s of looper time, and
 * pausing and stopping the splash adds a Dotmetrics exit event. The second test calls Fcm.appStart
 * directly with the notification preference turned off.
 */
package io.valralor.android.dev.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import io.valralor.android.dev.ActSplash;
import io.valralor.android.dev.ActSplashTest;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.SelectedPushCategoriesRepository;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.mwDev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Job 12: the app start makes the channels, applies the stored push choices and sets up Gemius;
 * going to the background is reported to DotMetrics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ActSplashTest.StartedBeforeApp.class)
public class AppStartTest {

  private final Set<String> topics = FirebaseMessaging.getInstance().topics;
  private Context context;

  @Before
  public void setUp() {
    topics.clear();
    context = RuntimeEnvironment.getApplication();
    EntityNotificationCategory team = new EntityNotificationCategory();
    team.id = "t2";
    // The chosen category later yields topic t2 and, with live notifications on, t2_live.
    new SelectedPushCategoriesRepository(context).addItem(team);
  }

  @Test
  public void splashStartsPushAndBackgroundIsReported() {
    // The AudienceConfig entry is logged during the application start, before the test method
    // runs.
    assertEquals("script identifier demo.script.identifier", ShadowLog.getLogsForTag("AudienceConfig").get(0).msg);
    FragSettings.writeLiveNotificationState(context, true);

    ActivityController<ActSplash> splash = Robolectric.buildActivity(ActSplash.class).setup();
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("News", manager.getNotificationChannel("news").getName().toString());
    assertEquals("Live", manager.getNotificationChannel("live").getName().toString());
    // Right after setup no topic is subscribed yet; the subscription runs later on the main
    // looper.
    assertTrue(topics.isEmpty());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    // Set equality ignores order, so the TreeSet only fixes the expected content.
    assertEquals(new TreeSet<>(Arrays.asList("news", "t2", "t2_live")), topics);

    assertEquals(1, ShadowLog.getLogsForTag("Dotmetrics").size());
    // The one earlier Dotmetrics entry sits at index 0; pausing and stopping must append the exit
    // event as the second entry.
    splash.pause().stop();
    assertEquals("event ApplicationExit", ShadowLog.getLogsForTag("Dotmetrics").get(1).msg);
  }

  @Test
  public void notificationsOffUnsubscribeNewsAndTopics() {
    topics.addAll(Arrays.asList("news", "t2", "t2_live"));
    // commit() writes synchronously, so Fcm reads the disabled preference on its first call.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_notification_topics), false).commit();
    new Fcm(context).appStart();
    assertTrue(topics.isEmpty());
  }
}
