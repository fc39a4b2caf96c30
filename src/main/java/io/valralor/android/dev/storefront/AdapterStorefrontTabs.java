/*
 * Pager adapter that turns a list of storefront sections into one FragSectionTab per section, with
 * tab titles taken from the same sections. setItems rebuilds the fragment list and notifies the
 * pager. The items and fragments lists stay index-aligned, so position n is both section n and its
 * page.
 */
package io.valralor.android.dev.storefront;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterStorefrontTabs extends FragmentStatePagerAdapter {
    private static final String TAG = "AdapterStorefrontTabs";

    private ArrayList<Section> items = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public AdapterStorefrontTabs(FragmentManager fm) {
        super(fm);
    }

    public void setItems(ArrayList<Section> new_items) {
        this.items = new_items;
        this.fragments.clear();

        // Each section's title, categoryId, type, url and css become arguments under the keys
        // title, id, type, url and css.
        for(Section section : this.items) {
            FragSectionTab sectionTab = new FragSectionTab();

            Bundle arguments = new Bundle();
            arguments.putString("title", section.title);
            arguments.putString("id", section.categoryId);
            arguments.putString("type", section.type);
            arguments.putString("url", section.url);
            arguments.putString("css", section.css);
            sectionTab.setArguments(arguments);

            this.fragments.add(sectionTab);
        }

        // Runs after the rebuild so the pager reads the new count and the new fragments.
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * setItems rebuilds every fragment, so the pager drops the ones it shows for the new ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (fragments == null) return 0;
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    public View getTabView(int position, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout attributes are not applied here and the
        // caller must attach the returned view.
        View tab = inflater.inflate(R.layout.tab_title, null);
        TextView title = tab.findViewById(R.id.tab_title_text);
        title.setText(getPageTitle(position));
        return tab;
    }

    public boolean hasItems() {
        // Checks items, which stays empty until setItems is first called.
        return !items.isEmpty();
    }
}
