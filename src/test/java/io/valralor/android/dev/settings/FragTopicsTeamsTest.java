/*
 * Robolectric tests that add the push-topic fragments to ActMain's content container, wait until
 * the expected rows are bound, then click rows and check both the set of subscribed FCM topics and
 * the choices kept in settings and in SelectedPushCategoriesRepository. The topic set and the list
 * field are shared by all helpers, so show() must run before tap(). The set is cleared before each
 * test, so every test starts with no subscriptions.
 */
package io.valralor.android.dev.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.Backend;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.SelectedPushCategoriesRepository;
import io.valralor.android.mwDev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Job 10: the push settings list and the teams tab subscribe FCM topics and keep the choices.
 */
@RunWith(RobolectricTestRunner.class)
public class FragTopicsTeamsTest {

  /**
   * Read once by reference, so each assertion sees subscriptions made after this point without
   * fetching the set again.
   */
  private final Set<String> topics = FirebaseMessaging.getInstance().topics;
  private ActMain main;
  /**
   * Set by show() and read by tap(), so tap() only works on the fragment shown last.
   */
  private RecyclerView list;

  @Before
  public void setUp() {
    topics.clear();
    Backend.start();
    main = Robolectric.buildActivity(ActMain.class).setup().get();
  }

  /**
   * commitNow() adds the fragment synchronously, so getView() is already non-null on the next
   * line; then it waits until position rows-1 has a view holder, e.g. rows = 6 waits for row 5, so
   * all expected rows are bound before the caller reads them.
   */
  private Fragment show(Fragment fragment, final int rows) throws Exception {
    main.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
    list = fragment.getView().findViewById(R.id.list);
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return list.findViewHolderForAdapterPosition(rows - 1) != null;
      }
    });
    return fragment;
  }

  /**
   * Idles the main looper so work posted by the click runs, then looks the holder up again so the
   * returned box is whatever is bound at that position now.
   */
  private CheckBox tap(int position) {
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView;
  }

  /**
   * A TreeSet equals any Set with the same elements, so argument order does not matter, and no
   * arguments expects no subscriptions.
   */
  private void assertTopics(String... expected) {
    assertEquals(new TreeSet<>(Arrays.asList(expected)), topics);
  }

  @Test
  public void switchesAndTopicRowsSubscribe() throws Exception {
    FragTopicsTeams fragment = (FragTopicsTeams) show(new FragTopicsTeams(), 6);
    assertEquals("Red Team", ((CheckBox) list.findViewHolderForAdapterPosition(3).itemView).getText().toString());
    // Row 0 starts checked, yet the next check shows only "t1", so a checked row 0 alone
    // subscribes nothing.
    assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView).isChecked());

    assertTrue(tap(3).isChecked());
    assertTopics("t1");
    assertEquals("t1", new SelectedPushCategoriesRepository(main).getAll().get(0).id);

    // Row 1 adds the live topic of the chosen team, "t1" becoming "t1_live".
    assertTrue(tap(1).isChecked());
    assertTrue(FragSettings.isLiveNotificationsSelected(main));
    assertTopics("t1", "t1_live");

    // Unticking row 0 drops "t1" but keeps "t1_live".
    assertFalse(tap(0).isChecked());
    assertFalse(FragSettings.isCustomNotificationsSelected(main));
    assertTopics("t1_live");
    // Ticking it again adds "news" and restores "t1".
    assertTrue(tap(0).isChecked());
    assertTopics("news", "t1", "t1_live");

    assertFalse(tap(1).isChecked());
    assertTopics("news", "t1");
    // Unticking the team removes "t1" and empties the repository, leaving only "news".
    assertFalse(tap(3).isChecked());
    assertTopics("news");
    assertEquals(0, new SelectedPushCategoriesRepository(main).getAll().size());

    // a team row recycled as the first switch while its icon loads shows no team icon
    EntityNotificationCategory team = new EntityNotificationCategory();
    team.image = "http://localhost:18080/images/icon.png";
    RecyclerView.Adapter adapter = fragment.createAdapter(new ArrayList<>(Arrays.asList(team)));
    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
    adapter.onBindViewHolder(row, 3);
    adapter.onBindViewHolder(row, 0);
    Backend.settle();
    // Index 0 is the left drawable; null means the icon that loaded late was not set on the
    // rebound row.
    assertNull(((CheckBox) row.itemView).getCompoundDrawables()[0]);
  }

  @Test
  public void teamsTabShowsTitleAndOneRowPerTopic() throws Exception {
    Fragment fragment = show(FragTopicsTeamsCustom.newInstance("Teams"), 3);
    TextView title = fragment.getView().findViewById(R.id.txt_categories_title);
    assertEquals("Teams", title.getText().toString());
    assertEquals(View.VISIBLE, title.getVisibility());
    assertEquals(3, list.getAdapter().getItemCount());

    // Clicks without tap(), so no looper idle: the assertion expects the subscription to happen
    // during the click itself.
    list.findViewHolderForAdapterPosition(2).itemView.performClick();
    assertTopics("t3");
  }
}
