/*
 * Shows a settings list where the user turns push notification topics on and off. Once the view
 * exists, the fragment builds a SelectedPushTeamsRepository. Its onTopicsLoaded callback hides the
 * progress bar and installs the adapter. The adapter reads each topic's enabled state and sends
 * every toggle back to that same repository. Three fixed rows come before the topics: a master
 * notifications switch at 0, a live-notifications switch at 1 and a label at 2, so topic i sits at
 * row i + 3. Subclasses can swap the repository and the adapter through the two protected factory
 * methods.
 */
package io.valralor.android.dev.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class FragTopicsTeams extends Fragment {
    /**
     * Set in onViewCreated and used by every row listener, so the rows depend on the view having
     * been created first.
     */
    protected SelectedPushTeamsRepository repository;
    protected RecyclerView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_teams, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created last, after listView is configured, since its onTopicsLoaded callback goes to
        // showTopics, which sets listView's adapter.
        repository = createSelectedPushTeamsRepository();

    }

    /**
     * Factory hook so subclasses can supply their own repository; the anonymous subclass here
     * routes loaded topics straight to showTopics.
     */
    protected SelectedPushTeamsRepository createSelectedPushTeamsRepository() {
        return new SelectedPushTeamsRepository(getActivity()) {
            @Override
            protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {
                showTopics(topics);
            }
        };
    }

    protected void showTopics(ArrayList<EntityNotificationCategory> topics) {
        // Uses getView(), so this must run while the fragment still has a view.
        getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // A new adapter is built on every call, so each load replaces the whole list rather than
        // updating it.
        listView.setAdapter(createAdapter(topics));
    }

    protected RecyclerView.Adapter createAdapter(final ArrayList<EntityNotificationCategory> topics) {
        return new RecyclerView.Adapter() {

            // These constants are adapter positions, not view types: row 0 is the master switch,
            // row 1 the live switch, row 2 the label.
            private static final int ALL = 0;
            private static final int LIVE = 1;
            private static final int LABEL = 2;

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // getItemViewType returns layout resource ids, so viewType is inflated directly as
                // a layout.
                return new TeamsViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Switches on the position itself, so rows 0 to 2 are fixed and every position
                // from 3 up falls to the topic branch.
                switch (position) {
                    case LABEL:
                        // The label row has nothing to bind.
                        break;
                    case ALL:
                        final CheckBox itemAll = (CheckBox) holder.itemView;
                        // The listener is detached before setChecked so that restoring the state
                        // of a recycled row does not fire the listener left from its previous
                        // binding.
                        itemAll.setOnCheckedChangeListener(null);
                        // A recycled view may have been a topic row with an icon load; clearing it
                        // stops that icon from landing on this switch.
                        Glide.clear(itemAll);
                        // Keeps only the end (index 2) compound drawable, dropping any start icon
                        // left from a topic row.
                        itemAll.setCompoundDrawablesWithIntrinsicBounds(null, null, itemAll.getCompoundDrawables()[2], null);
                        itemAll.setText(R.string.settings_push_notifications);
                        itemAll.setChecked(FragSettings.isCustomNotificationsSelected(getContext()));
                        itemAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Stores the master switch in the default shared preferences
                                // before changing any subscriptions.
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(getString(R.string.pref_notification_topics), isChecked).apply();
                                if (isChecked) {
                                    // Turning the master switch on subscribes the news topic and
                                    // every selected topic; turning it off unsubscribes both.
                                    FcmTopicSubscriber.subscribeToNews();
                                    repository.subscribeAllSelectedTopics();
                                } else {
                                    FcmTopicSubscriber.unsubscribeFromNews();
                                    repository.unsubscribeAllSelectedTopics();
                                }
                                // Rebinds every row so all switches reflect the new state.
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    case LIVE:
                        final CheckBox itemLive = (CheckBox) holder.itemView;
                        itemLive.setOnCheckedChangeListener(null);
                        Glide.clear(itemLive);
                        itemLive.setCompoundDrawablesWithIntrinsicBounds(null, null, itemLive.getCompoundDrawables()[2], null);
                        itemLive.setText(R.string.notifications_live);
                        itemLive.setChecked(FragSettings.isLiveNotificationsSelected(getContext()));
                        itemLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The live switch only changes the selected live topics and leaves
                                // the news topic as it is.
                                FragSettings.writeLiveNotificationState(getContext(), isChecked);
                                if (isChecked) {
                                    repository.subscribeAllSelectedLiveTopics();
                                } else {
                                    repository.unsubscribeAllSelectedLiveTopics();
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    default:
                        final CheckBox item = (CheckBox) holder.itemView;
                        item.setOnCheckedChangeListener(null);
                        // As in the fixed rows, the start drawable is dropped here and only put
                        // back once Glide delivers this topic's icon.
                        item.setCompoundDrawablesWithIntrinsicBounds(null, null, item.getCompoundDrawables()[2], null);
                        // Example: at position 5, getRealPosition gives 2, the third topic.
                        final EntityNotificationCategory topic = topics.get(getRealPosition(position));
                        item.setText(topic.getName());
                        item.setChecked(topic.isEnabled());
                        // The icon is requested at a square size of teams_image_dimen pixels, so
                        // it fits the compound drawable slot.
                        int iconSize = (int) getResources().getDimension(R.dimen.teams_image_dimen);
                        // A ViewTarget cancels the load this row started before it was recycled.
                        Glide.with(getActivity()).load(topic.image).override(iconSize, iconSize).into(new ViewTarget<CheckBox, GlideDrawable>(item) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // Puts the loaded icon at the start while keeping the end
                                // drawable.
                                item.setCompoundDrawablesWithIntrinsicBounds(resource, null, item.getCompoundDrawables()[2], null);
                            }
                        });
                        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The branch follows the topic's stored enabled state rather than
                                // isChecked, and notifyDataSetChanged then redraws the box from
                                // that state.
                                if (topic.isEnabled()) {
                                    repository.unsubscribe(topic);
                                } else {
                                    repository.subscribe(topic);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }
            }

            private int getRealPosition(int position) {
                // The offset of 3 matches the three fixed rows; for example row 3 maps to topic 0.
                return position - 3;
            }

            @Override
            public int getItemViewType(int position) {
                // Only row 2 uses the label layout; both switches and all topics share the item
                // layout, which onBindViewHolder casts to a CheckBox.
                return position == LABEL ? R.layout.fragment_settings_teams_label : R.layout.fragment_settings_teams_item;
            }

            @Override
            public int getItemCount() {
                // Three fixed rows plus one per topic; with no topics the list still shows both
                // switches and the label.
                return topics.size() + 3;
            }
        };
    }

    /**
     * Plain holder; rows are bound through itemView only.
     */
    private class TeamsViewHolder extends RecyclerView.ViewHolder {

        private TeamsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
