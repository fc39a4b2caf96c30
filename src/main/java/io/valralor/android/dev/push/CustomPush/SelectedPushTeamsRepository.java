/*
 * Fetches the list of team topics as soon as it is constructed. It marks the teams whose ids are
 * stored as enabled and passes the list to the subclass through onTopicsLoaded. subscribe and
 * unsubscribe update three things: the stored set, the topic's enabled flag and FCM. In FCM, the
 * plain topic and the live topic are each changed only while the matching notification setting is
 * on. The bulk methods apply one state to every stored id and leave the stored set unchanged.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntitySelectedNotificationCategory;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

/**
 * The push topics (teams) from the backend with the stored choices, which it keeps in
 * SelectedPushCategoriesRepository and follows in FCM.
 */
public abstract class SelectedPushTeamsRepository {
    private static final String TAG = "SelectedPushTeamsRepo";

    private final Context context;
    private final SelectedPushCategoriesRepository selected;

    public SelectedPushTeamsRepository(Context context) {
        this.context = context;
        selected = new SelectedPushCategoriesRepository(context);
        // The request starts from inside the constructor. Volley delivers its answer later, so
        // onTopicsLoaded runs after the object is fully built.
        loadTopics();
    }

    protected abstract void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics);

    private void loadTopics() {
        String url = context.getString(R.string.url_backend) + "getTeams?lang=" + App.getLocale();
        ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.result == null) {
                            // On a backend error the user gets a toast and onTopicsLoaded is not
                            // called.
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                            return;
                        }
                        ArrayList<EntityNotificationCategory> topics = new Gson().fromJson(response.result,
                                new TypeToken<ArrayList<EntityNotificationCategory>>(){}.getType());
                        ArrayList<EntitySelectedNotificationCategory> stored = selected.getAll();
                        // Each topic is checked against each stored id. For topics a, b and c with
                        // only b stored, only b is enabled. Stored ids the backend no longer lists
                        // stay stored but are not shown.
                        for (EntityNotificationCategory topic : topics) {
                            for (EntitySelectedNotificationCategory item : stored) {
                                if (topic.id.equals(item.id)) {
                                    topic.setEnabled(true);
                                }
                            }
                        }
                        onTopicsLoaded(topics);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }
                });
        Downloader.getInstance(context).add(request);
    }

    public void subscribe(EntityNotificationCategory topic) {
        // The choice is stored first. If save throws, the enabled flag and FCM are left unchanged.
        selected.addItem(topic);
        topic.setEnabled(true);
        setFcmTopic(topic.id, true);
    }

    public void unsubscribe(EntityNotificationCategory topic) {
        // Same order as subscribe: if storing the removal throws, the flag and FCM stay as they
        // were.
        selected.removeItem(topic);
        topic.setEnabled(false);
        setFcmTopic(topic.id, false);
    }

    /**
     * The topic follows the choice while notifications are on, its live topic while live is on.
     */
    private void setFcmTopic(String id, boolean subscribed) {
        // With custom notifications on and live off, only the topic named by the id changes. With
        // both off, FCM is untouched, though the choice is still stored.
        if (FragSettings.isCustomNotificationsSelected(context)) {
            FcmTopicSubscriber.setTopic(id, false, subscribed);
        }
        if (FragSettings.isLiveNotificationsSelected(context)) {
            FcmTopicSubscriber.setTopic(id, true, subscribed);
        }
    }

    /**
     * These four wrappers act on the stored ids, not on any topic's enabled flag. Their live
     * argument selects either the id or its live topic in FcmTopicSubscriber.
     */
    public void subscribeAllSelectedTopics() {
        setSelectedTopics(context, true, false);
    }

    public void unsubscribeAllSelectedTopics() {
        setSelectedTopics(context, false, false);
    }

    public void subscribeAllSelectedLiveTopics() {
        setSelectedTopics(context, true, true);
    }

    public void unsubscribeAllSelectedLiveTopics() {
        setSelectedTopics(context, false, true);
    }

    /**
     * Subscribes or unsubscribes every stored topic, or their live topics; Fcm.appStart uses it too.
     */
    public static void setSelectedTopics(Context context, boolean subscribed, boolean live) {
        // A new repository reads the current preferences, so this static method needs no instance
        // and no backend list.
        for (EntitySelectedNotificationCategory item : new SelectedPushCategoriesRepository(context).getAll()) {
            FcmTopicSubscriber.setTopic(item.id, live, subscribed);
        }
    }
}
