/*
 * Shows the push category fragment inside ActMain, waits for its three rows from the local
 * backend, and checks that tapping a row toggles its check mark and the stored selection. A fresh
 * fragment then reads that selection back. The test also checks that a holder reused for an item
 * without an image keeps the placeholder, and that the list is filled again after the fragment's
 * view returns from the back stack.
 */
package io.valralor.android.dev.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.Backend;
import io.valralor.android.dev.push.CustomPush.FragCustomPushSelect;
import io.valralor.android.dev.push.CustomPush.HolderNotificationCategoryWithImage;
import io.valralor.android.dev.push.CustomPush.SelectedPushCategoriesRepository;
import io.valralor.android.mwDev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Job 9: the push tab lists the teams; a tap stores the choice, shown again on the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class FragCustomPushSelectTest {

  /**
   * Set by the test before show() is called, since show() adds its fragment to this activity.
   */
  private ActMain main;

  /**
   * commitNow makes the fragment's view exist at once. The wait ends when row 2 has a holder,
   * which means the list from the backend is bound. Each call adds another fragment to
   * R.id.content.
   */
  private RecyclerView show() throws Exception {
    Fragment fragment = FragCustomPushSelect.newInstance("Pick");
    main.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
    final RecyclerView list = fragment.getView().findViewById(R.id.notification_categories_list);
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return list.findViewHolderForAdapterPosition(2) != null;
      }
    });
    return list;
  }

  /**
   * Only works for a position that has been laid out; otherwise findViewHolderForAdapterPosition
   * returns null and this line throws.
   */
  private static View row(RecyclerView list, int position) {
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static int check(RecyclerView list, int position) {
    return row(list, position).findViewById(R.id.notification_category_check).getVisibility();
  }

  @Test
  public void tapStoresTheChoiceAndTheNextListShowsIt() throws Exception {
    Backend.start();
    main = Robolectric.buildActivity(ActMain.class).setup().get();
    RecyclerView list = show();
    assertEquals(3, list.getAdapter().getItemCount());
    assertEquals("Blue Team", ((TextView) row(list, 1).findViewById(R.id.notification_category_title)).getText().toString());
    assertEquals(View.INVISIBLE, check(list, 1));

    // The click must update the check mark and write id t2 to the repository without any looper
    // idle.
    row(list, 1).performClick();
    assertEquals(View.VISIBLE, check(list, 1));
    assertEquals("t2", new SelectedPushCategoriesRepository(main).getAll().get(0).id);

    // A new fragment instance reads the repository, so row 1 shows as checked and row 0 does not.
    list = show();
    assertEquals(View.VISIBLE, check(list, 1));
    assertEquals(View.INVISIBLE, check(list, 0));

    row(list, 1).performClick();
    // The deselect is only asserted after the main looper has run its pending work.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.INVISIBLE, check(list, 1));
    assertEquals(0, new SelectedPushCategoriesRepository(main).getAll().size());

    // a row given an item without an image keeps the placeholder when its earlier image arrives
    HolderNotificationCategoryWithImage holder = (HolderNotificationCategoryWithImage) list.findViewHolderForAdapterPosition(0);
    // The first setItem starts an image load. The second, with a null URL, must keep the
    // placeholder even after settle() lets that earlier load finish.
    holder.setItem(main, "Red Team", "http://localhost:18080/images/gallery1.png", false);
    holder.setItem(main, "Nobody", null, false);
    Backend.settle();
    ImageView image = holder.itemView.findViewById(R.id.notification_category_image);
    assertEquals(R.drawable.storefront_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

    // the list is there again when its view comes back from the back stack
    main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new Fragment()).addToBackStack(null).commit();
    // commit() is asynchronous, so the replace is run here before the back stack is popped.
    main.getSupportFragmentManager().executePendingTransactions();
    main.getSupportFragmentManager().popBackStackImmediate();
    final RecyclerView again = main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.notification_categories_list);
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return again.findViewHolderForAdapterPosition(2) != null;
      }
    });
  }
}
