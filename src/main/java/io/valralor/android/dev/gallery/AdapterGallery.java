/*
 * Feeds a ViewPager from a list of gallery fragments that addItem builds ahead of time, one per
 * image. Position n returns the n-th added fragment, and the page count is the list size.
 */
package io.valralor.android.dev.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the gallery: one FragGallery per image.
 */
public class AdapterGallery extends FragmentStatePagerAdapter {
    private static final String TAG = "AdapterGallery";

    /**
     * addItem order is page order.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    public AdapterGallery(FragmentManager fm) {
        super(fm);
    }

    public void addItem(String url, String caption) {
        fragments.add(FragGallery.newInstance(url, caption));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
