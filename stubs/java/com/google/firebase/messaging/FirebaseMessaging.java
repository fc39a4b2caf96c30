/*
 * Stand-in for Firebase Cloud Messaging (not to be had here): keeps the topics this device is
 * subscribed to, which is all the app asks of it. No message ever arrives.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
  private static final String TAG = "FirebaseMessaging";
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  /** The topics the device is subscribed to. */
  public final Set<String> topics = new TreeSet<>();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public synchronized void subscribeToTopic(String topic) {
    Log.i(TAG, "subscribe " + topic);
    topics.add(topic);
  }

  public synchronized void unsubscribeFromTopic(String topic) {
    Log.i(TAG, "unsubscribe " + topic);
    topics.remove(topic);
  }
}
