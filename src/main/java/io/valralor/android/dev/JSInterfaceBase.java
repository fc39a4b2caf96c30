/*
 * Exposes email, toast and video actions to JavaScript in a WebView through @JavascriptInterface
 * methods. Each action hands off to another app with an intent and falls back when no app can
 * handle it. Subclasses get the context and sendEMail for their own bridge methods.
 */
package io.valralor.android.dev;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import io.valralor.android.dev.video.YouTubePlayerActivity;
import io.valralor.android.mwDev.R;

public class JSInterfaceBase {

  protected final Context context;

  public JSInterfaceBase(Context c) {
    this.context = c;
  }

  @JavascriptInterface
  public void email(String address) {
    // Only the recipient is filled in; a false result means no email app was found, and a toast
    // reports it.
    if (!sendEMail(address, null, null, null))
      Toast.makeText(context, R.string.error_opening_email, Toast.LENGTH_SHORT).show();
  }

  @JavascriptInterface
  public void showToast(String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * play a video using either the YouTube player or an external player for everything else
   * @param type "youtube" or anything else
   * @param url either a YouTube video ID (for youtube type) or anything else (for external player type)
   */
  @JavascriptInterface
  public void video(String type, String url) {
    // Any type other than exactly "youtube" treats url as a link for an external player.
    if (type.equals("youtube"))
      playYouTubeVideo(url);
    else
      playVideo(url);
  }

  private boolean playVideo(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    // Clearing component and selector keeps the intent implicit, so Android resolves it among
    // browsable handlers.
    intent.setComponent(null);
    intent.setSelector(null);
    try {
      context.startActivity(intent);
      return true;
    } catch (android.content.ActivityNotFoundException anfe) {
      // Reports that no app could open the link instead of throwing.
      return false;
    }
  }

  private void playYouTubeVideo(String id) {

    // A boolean resource chooses the in-app player over an external app.
    if (context.getResources().getBoolean(R.bool.youtube_player_in_app)) {
      YouTubePlayerActivity.start(context, id);

    } else {
      try {
        // The vnd.youtube scheme targets an installed YouTube app; if none is found, the catch
        // retries with a youtu.be web link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
          context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // open youtube in browser via "http://youtu.be"
        playVideo("http://youtu.be/" + id);
      }
    }
  }

  /**
   * Returns true once the intent has been handed to an app, and false only when no activity
   * accepts it.
   */
  protected boolean sendEMail(String mailto, String subject, String text, String cc) {
    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {mailto});
    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(Intent.EXTRA_CC, cc);
    // The message/rfc822 type limits the choice to apps that handle email messages.
    emailIntent.setType("message/rfc822");
    try {
      context.startActivity(emailIntent);
    } catch (android.content.ActivityNotFoundException anfe) {
      return false;
    }
    return true;
  }

}
