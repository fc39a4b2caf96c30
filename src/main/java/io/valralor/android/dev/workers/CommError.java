/*
 * Maps a failed backend call to a localised message, either from a numeric error code or from the
 * class of a Volley error, reading the strings through App's context.
 */
package io.valralor.android.dev.workers;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.valralor.android.dev.App;
import io.valralor.android.mwDev.R;

/**
 * Turns backend error codes and Volley errors into text for the user.
 */
public class CommError {
    private static final String TAG = "CommError";

    public static String errorCodeToString(int code) {
        if (code == 404) {
            return App.getContext().getString(R.string.error_not_found);
        }
        // Any code other than 404 uses the generic template with the code as its format argument,
        // so 500 is shown inside that message.
        return App.getContext().getString(R.string.error_code, code);
    }

    public static String volleyErrorToString(VolleyError error) {
        // Starts as the generic message; the checks below run in order, the first matching class
        // wins, and any other error keeps this one.
        int message = R.string.error;
        // NoConnectionError is a NetworkError
        if (error instanceof TimeoutError) {
            message = R.string.error_timeout;
        } else if (error instanceof NetworkError) {
            message = R.string.error_no_connection;
        } else if (error instanceof ServerError) {
            message = R.string.error_server;
        } else if (error instanceof ParseError) {
            message = R.string.error_parse;
        }
        return App.getContext().getString(message);
    }
}
