/*
 * Shows one gallery page by loading an image URL with Glide into a zoomable TouchImageView.
 * newInstance stores the URL in the fragment arguments, onCreate reads it back, and onCreateView
 * starts the load. onAttach requires the host activity to implement OnFragmentInteractionListener,
 * and onDetach drops that reference.
 */
package io.valralor.android.dev.gallery;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.valralor.android.dev.vendor.TouchImageView;
import io.valralor.android.mwDev.R;

public class FragGallery extends Fragment {
    private static final String TAG = "FragGallery";

    private static final String ARG_URL = "url";

    private String url;

    private OnFragmentInteractionListener mListener;

    /**
     * Android recreates fragments through this public no-argument constructor, so state must come
     * from the arguments bundle, not constructor parameters.
     */
    public FragGallery() {

    }

    /**
     * Only the URL is put in the arguments bundle. The framework keeps that bundle when it
     * recreates the fragment, so onCreate can read the URL back.
     */
    public static FragGallery newInstance(String url, String caption) {
        FragGallery fragment = new FragGallery();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url stays null and is passed to Glide as is.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_touchview, container, false);

        final TouchImageView fImg = rootView.findViewById(R.id.irfImage);

        // A SimpleTarget is used instead of into(ImageView) so the drawable can be set and the
        // zoom applied once loading finishes. It shows no placeholder, so the view gets it here.
        fImg.setImageResource(R.drawable.placeholder_photo);
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.placeholder_photo)
                .fitCenter()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        fImg.setImageDrawable(resource.getCurrent());
                        fImg.setZoom(0.999f);
                    }
                });

        return rootView;
    }

    /**
     * Forwards to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onImageInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the activity reference so this fragment does not keep the host after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onImageInteraction(Uri uri);
    }

}
