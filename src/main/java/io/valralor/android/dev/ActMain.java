/*
 * Hosts the storefront tabs fragment in the content area and a right drawer whose sub-category
 * list follows the selected tab. The tabs fragment reports tab changes, which store the category
 * id, and DrawerRight reports when it has loaded and when a row is picked. Tab changes and drawer
 * loads both end in updateRightDrawer, so the drawer and the tab bar's right-menu button stay in
 * step whichever arrives first. Picked rows and the settings menu item push fragments onto the
 * back stack above the tabs. Issue filters are fetched in onCreate and kept in the public filters
 * field.
 */
package io.valralor.android.dev;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.drawerRight.DrawerRight;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.reader.EntityIssueFilter;
import io.valralor.android.dev.push.CustomPush.FragCustomPushSelect;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.settings.FragTopicsTeams;
import io.valralor.android.dev.storefront.FragStorefrontTabs;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

/**
 * The main screen: the storefront tabs, with the right drawer holding the current tab's
 * sub-categories. Sub-categories and the push settings open on top of the tabs; Back returns.
 */
public class ActMain extends CustomActivity implements FragStorefrontTabs.OnTabStorefrontInteractionListener,
    DrawerRight.IDrawerRightEventListener, FragCustomPushSelect.OnFragmentInteractionListener {

  private static final String TAG = "ActMain";
  /**
   * The tabs fragment is added under this tag and found again under it in getTabs, so the two uses
   * must match.
   */
  private static final String TAG_TABS = "tabs";

  /**
   * The issue filters from the backend, and the chosen ones as JSON (FragFiltersDialog).
   */
  public EntityIssueFilter[] filters = new EntityIssueFilter[0];
  /**
   * Starts as an empty JSON array string; nothing in this class writes it.
   */
  public String filterJSON = "[]";

  private DrawerLayout drawerLayout;
  private DrawerRight drawerRight;
  /**
   * Null until the first tab change, so a drawer load that arrives earlier calls loadSection with
   * null.
   */
  private String currentCategoryId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setupLogo();

    drawerLayout = findViewById(R.id.drawer_layout);
    drawerRight = new DrawerRight(this, findViewById(R.id.right_drawer));
    drawerRight.setEventListener(this);

    // Only on a fresh start. After recreation the fragment manager restores the tabs fragment
    // itself, and replacing it would discard the restored one and its state.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.content, FragStorefrontTabs.newInstance(), TAG_TABS).commit();
    }
    // Runs on every creation, recreation included, because filters is a plain field that is not
    // saved in the bundle.
    loadFilters();
  }

  private void loadFilters() {
    String url = getString(R.string.url_backend) + "getIssueFilters?lang=" + App.getLocale();
    ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
        new Response.Listener<EntityJsonRpcResponse>() {
          @Override
          public void onResponse(EntityJsonRpcResponse response) {
            // An answer without a result leaves the previous filters in place, at first the empty
            // array.
            if (response.result != null) {
              filters = new Gson().fromJson(response.result, EntityIssueFilter[].class);
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Failures are only logged, so filters keeps its previous value.
        Log.e(TAG, "error DL filters: " + CommError.volleyErrorToString(error));
      }
    });
    Downloader.getInstance(this).add(request);
  }

  private FragStorefrontTabs getTabs() {
    return (FragStorefrontTabs) getSupportFragmentManager().findFragmentByTag(TAG_TABS);
  }

  /**
   * Shows the current tab's sub-categories in the right drawer; the right-menu button shows only
   * when there are some.
   */
  private void updateRightDrawer() {
    FragStorefrontTabs tabs = getTabs();
    // loadSection returns how many rows it shows; any count above zero enables the right-menu
    // button and zero disables it.
    if (drawerRight.loadSection(currentCategoryId) > 0) {
      tabs.enableRightMenu();
    } else {
      tabs.disableRightMenu();
    }
  }

  @Override
  public void onStorefrontTabChangedInteraction(String fragmentId) {
    currentCategoryId = fragmentId;
    updateRightDrawer();
  }

  @Override
  public void onRightDrawerLoaded() {
    updateRightDrawer();
  }

  @Override
  public void onRightDrawerItemSelected(String categoryId) {
    // The drawer is closed first so it does not stay open over the section that is pushed next.
    drawerLayout.closeDrawer(GravityCompat.END);
    FragSectionTab section = new FragSectionTab();
    Bundle arguments = new Bundle();
    // The category id is passed under the key "id".
    arguments.putString("id", categoryId);
    section.setArguments(arguments);
    showOnTop(section);
  }

  private void showOnTop(android.support.v4.app.Fragment fragment) {
    // add, rather than replace, keeps the tabs fragment alive underneath; addToBackStack lets Back
    // remove the top fragment and show the tabs again.
    getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).addToBackStack(null).commit();
  }

  @Override
  public void onFragmentInteraction(Uri uri) {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The right-menu item toggles the drawer on the end side: it closes it when open and opens it
    // otherwise.
    if (id == R.id.action_right_menu) {
      if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
        drawerLayout.closeDrawer(GravityCompat.END);
      } else {
        drawerLayout.openDrawer(GravityCompat.END);
      }
      return true;
    } else if (id == R.id.action_settings) {
      showOnTop(new FragTopicsTeams());
      return true;
    }
    // Any other item is left to the superclass.
    return super.onOptionsItemSelected(item);
  }
}
