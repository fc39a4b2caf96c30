package io.valralor.android.dev.storefront;

import android.app.Activity;

import io.valralor.android.dev.JSInterfaceBase;

/**
 * The WAI interface of the web storefront page (email, showToast, video).
 */
public class JSInterfaceStorefront extends JSInterfaceBase {
    private static final String TAG = "JSInterfaceStorefront";

    public JSInterfaceStorefront(Activity activity) {
        super(activity);
    }
}
