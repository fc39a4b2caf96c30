package io.valralor.android.dev.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

// A FragmentStatePagerAdapter retains only the saved state of its fragments; when a
// user leaves a fragment, that fragment’s entire state can be saved.
class AdapterReaderPages extends FragmentStatePagerAdapter {

    private static final String TAG = "AdapReaderPages";

    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    // list of fragments that backs the pager
    private final List<Fragment> fragments = new ArrayList<>();



    // Constructor
    // --------------------------------------------------------------------------

    public AdapterReaderPages(FragmentManager fm) {
        super(fm);
    }



    // API
    // --------------------------------------------------------------------------

    public void setSurfaceWidthAndHeight(int w, int h) {
        surfaceWidth = w;
        surfaceHeight = h;
    }

    public void addPage(int pageNumber) {
        Fragment newFragment = new FragReaderPage();

        // populate fragment
        Bundle args = new Bundle();
        args.putInt("pageNumber", pageNumber);
        args.putInt("surfaceWidth", surfaceWidth);
        args.putInt("surfaceHeight", surfaceHeight);
        newFragment.setArguments(args);

        fragments.add(newFragment);
    }



    // FragmentStatePagerAdapter
    // --------------------------------------------------------------------------

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
