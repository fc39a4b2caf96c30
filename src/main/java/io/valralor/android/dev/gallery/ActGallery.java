/*
 * Shows a swipeable gallery of images passed in the launching intent as the serializable extra
 * "images". Each image becomes a page through AdapterGallery. When a page is selected, the caption
 * and an "image N / total" counter are updated. onCreate reads the list and then calls initPages,
 * which builds the adapter, sets the labels for the first page, wires the page listener and
 * attaches the adapter to the pager.
 */
package io.valralor.android.dev.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import io.valralor.android.dev.models.reader.EntityIssuePageMarkersGalleryImage;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class ActGallery extends CustomActivity implements FragGallery.OnFragmentInteractionListener {
    private static final String TAG = "ActGallery";

    private TextView captionLabel;
    private TextView numberLabel;

    private AdapterGallery pageAdapter = null;
    private ViewPager pager = null;

    private ArrayList<EntityIssuePageMarkersGalleryImage> images;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        captionLabel = this.findViewById(R.id.image_caption);
        numberLabel = this.findViewById(R.id.image_number);

        // The list must be present and non-empty, because initPages indexes image 0 straight away.
        images = (ArrayList<EntityIssuePageMarkersGalleryImage>) getIntent().getSerializableExtra("images");

        initPages();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Required by FragGallery's listener interface; page interactions are not acted on here.
     */
    public void onImageInteraction(Uri uri) {

    }

    /**
     * The counter is only written when there is more than one image, so a single image leaves the
     * label as the layout set it. Example: index 2 of 5 images shows the image string followed by
     * "3 / 5".
     */
    private void pageScrolled(int index) {
        if (this.images.size() > 1) {
            numberLabel.setText(this.getString(R.string.image) + " " + (index + 1) + " / " + this.images.size());
        }
        captionLabel.setText(this.images.get(index).caption);
    }

    private void initPages() {
        pageAdapter = new AdapterGallery(getSupportFragmentManager());

        for (int i = 0, len = images.size(); i < len; i++) {
            String imageUrl = images.get(i).imageUrl;
            String caption = images.get(i).caption;

            pageAdapter.addItem(imageUrl, caption);

        }

        // The first page's labels are set directly here; the listener below only handles later
        // page selections.
        pageScrolled(0);

        pager = findViewById(R.id.pager);
        // Only onPageSelected is used, so labels change once a page settles rather than during a
        // drag.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    pageScrolled(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            }
        );

        // keep at most 4 pages offscreen, fewer if there are fewer pages
        int pageLimit = pageAdapter.getCount();
        // Worked numbers: 7 pages give a limit of 4, and 2 pages give 2.
        if(pageLimit > 4) {
            pageLimit = 4;
        }
        pager.setOffscreenPageLimit(pageLimit);

        // adapter for handling the view pager
        pager.setAdapter(pageAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu resource named empty so this screen adds no actions of its own.
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
