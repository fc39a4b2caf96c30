package io.valralor.android.dev.user;

import android.content.Context;

/**
 * The signed-in user's token, kept beside "lang" in the app's preferences.
 */
public class UserAuth {
    private static final String TAG = "UserAuth";

    /**
     * Returns the stored token, or null when nobody is signed in.
     */
    public static String getToken(Context context) {
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getString("token", null);
    }
}
