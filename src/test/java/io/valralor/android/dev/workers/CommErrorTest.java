/*
 * Checks that CommError turns HTTP status codes and Volley error types into user texts, and that
 * DateTimeFormatter turns the backend's "yyyy-MM-dd HH:mm:ss" dates into short and long forms.
 */
package io.valralor.android.dev.workers;

import static org.junit.Assert.assertEquals;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.valralor.android.dev.utils.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The texts the user reads for backend and network errors, and the backend's dates.
 */
@RunWith(RobolectricTestRunner.class)
public class CommErrorTest {

  @Test
  public void errorsReachTheUserAsText() {
    assertEquals("Not found", CommError.errorCodeToString(404));
    // 404 has its own text; 500 falls back to "Error " followed by the code.
    assertEquals("Error 500", CommError.errorCodeToString(500));
    assertEquals("No connection", CommError.volleyErrorToString(new NoConnectionError()));
    assertEquals("The server does not answer", CommError.volleyErrorToString(new TimeoutError()));
    assertEquals("Server error", CommError.volleyErrorToString(new ServerError()));
    assertEquals("Unreadable answer", CommError.volleyErrorToString(new ParseError()));
    // A plain VolleyError, of none of the subclasses above, gets the general text.
    assertEquals("An error occurred", CommError.volleyErrorToString(new VolleyError()));
  }

  @Test
  public void backendDatesShowShortAndLong() {
    // The long form's month name follows the default locale, so it is fixed here.
    Locale.setDefault(Locale.US);
    // The short form is day.month.year with dots, and the time part is dropped.
    assertEquals("01.12.2026", DateTimeFormatter.dateFromString("2026-12-01 00:00:00"));
    assertEquals("December 1, 2026", DateTimeFormatter.longDateFromString("2026-12-01 00:00:00"));
    // A string that is not a date comes back unchanged, and null gives an empty string.
    assertEquals("soon", DateTimeFormatter.dateFromString("soon"));
    assertEquals("", DateTimeFormatter.longDateFromString(null));
  }
}
