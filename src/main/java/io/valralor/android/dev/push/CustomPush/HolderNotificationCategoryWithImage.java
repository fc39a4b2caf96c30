/*
 * Holds one category row: a title, a thumbnail and a check mark. setItem fills the whole row, and
 * setCheck applies only the selected or unselected look. The adapter calls setCheck on its own
 * after a tap.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import io.valralor.android.mwDev.R;

public class HolderNotificationCategoryWithImage extends RecyclerView.ViewHolder {

    private static final String TAG = "HolderNotificationCategory";

    /**
     * Looked up once in the constructor and reused each time the row is bound again.
     */
    private final TextView title;
    private final ImageView image;
    private final ImageView checkImage;


    public HolderNotificationCategoryWithImage(View v) {
        super(v);
        title = v.findViewById(R.id.notification_category_title);
        image = v.findViewById(R.id.notification_category_image);
        checkImage = v.findViewById(R.id.notification_category_check);
    }


    public void setItem(Context c, String title, String imageLink, boolean isOn) {
        this.title.setText(title);

        // enable custom teams item
        setCheck(isOn);

        // A null or empty link shows the placeholder instead of loading an image.
        if (imageLink == null || imageLink.equals("")) {
            //no image specified; a load still running for the row's earlier item is cancelled
            Glide.clear(image);
            image.setImageDrawable(c.getResources().getDrawable(R.drawable.storefront_placeholder));
        } else {
            // populate thumbnail
            Glide.with(c).load(imageLink).into(new ViewTarget<ImageView, GlideDrawable>(image) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // Glide links the request to the ImageView through the ViewTarget, so a later
                    // load or clear on the same view replaces this one.
                    image.setImageDrawable(resource.getCurrent());
                }
            });
        }
    }


    public void setCheck(boolean isEnabled) {
        title.setTextColor(ContextCompat.getColor(itemView.getContext(), isEnabled ? R.color.txtListItemSelected : R.color.txtListItemUnselected));
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), isEnabled ? R.color.bgListItemSelected : R.color.bgListItemUnselected));
        // INVISIBLE rather than GONE keeps the mark's space in the layout, so the row does not
        // shift when it is toggled.
        checkImage.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

}
