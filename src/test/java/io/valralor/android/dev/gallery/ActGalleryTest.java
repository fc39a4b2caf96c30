/*
 * Builds the gallery activity from an intent whose "images" extra holds two entries, then checks
 * that the caption and the "Image n / total" counter follow the pager from the first page to the
 * second. It then runs the main looper until the second page's image has loaded through Glide from
 * the local backend, and checks where the image matrix places that image. The backend is started
 * first because both image URLs point at it.
 */
package io.valralor.android.dev.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import io.valralor.android.dev.Backend;
import io.valralor.android.dev.models.reader.EntityIssuePageMarkersGalleryImage;
import io.valralor.android.mwDev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Job 7: the gallery shows each image's caption and an "n / total" counter as it is swiped.
 */
@RunWith(RobolectricTestRunner.class)
public class ActGalleryTest {

    /**
     * Sets only the URL and the caption; every other field of the entry keeps its default.
     */
    private static EntityIssuePageMarkersGalleryImage image(String url, String caption) {
        EntityIssuePageMarkersGalleryImage image = new EntityIssuePageMarkersGalleryImage();
        image.imageUrl = url;
        image.caption = caption;
        return image;
    }

    @Test
    public void swipingUpdatesCaptionAndCounter() throws Exception {
        Backend.start();
        ArrayList<EntityIssuePageMarkersGalleryImage> images = new ArrayList<>();
        images.add(image("http://localhost:18080/images/gallery1.png", "First"));
        images.add(image("http://localhost:18080/images/gallery2.png", "Second"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActGallery.class).putExtra("images", images);
        // setup() takes the activity through create, start and resume, so the first page's texts
        // are already bound when the asserts below run.
        ActGallery gallery = Robolectric.buildActivity(ActGallery.class, intent).setup().get();
        TextView caption = (TextView) gallery.findViewById(R.id.image_caption);
        TextView number = (TextView) gallery.findViewById(R.id.image_number);
        assertEquals("First", caption.getText().toString());
        assertEquals("Image 1 / 2", number.getText().toString());

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // No looper idle follows the page change, so setCurrentItem itself must update the caption
        // and the counter.
        pager.setCurrentItem(1);
        assertEquals("Second", caption.getText().toString());
        assertEquals("Image 2 / 2", number.getText().toString());

        // the loaded image is fitted to the view, times 0.999, and centred
        final ImageView view = (ImageView) ((AdapterGallery) pager.getAdapter()).getItem(1).getView().findViewById(R.id.irfImage);
        // Glide loads off the main thread; until the GlideDrawable arrives the view holds some
        // other drawable, and the checks below would measure that drawable's bounds instead.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() instanceof GlideDrawable;
            }
        });
        // Mapping the drawable bounds through the image matrix gives the rectangle drawn on
        // screen. For a view 1000 px wide its width must be 999 px, within 0.1 px, and its
        // vertical centre must sit at half the view height.
        RectF r = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(r);
        assertEquals(0.999f * view.getWidth(), r.width(), 0.1f);
        assertEquals(view.getHeight() / 2f, r.centerY(), 0.1f);
    }
}
