/*
 * Variant of the teams settings screen that lists only the topics, one row per topic, with no
 * master, live or label rows. An optional title passed to newInstance is shown above the list. A
 * divider-sized top offset spaces the rows. Tapping a row flips that topic through the repository
 * set up by the parent fragment. Loading works as in the parent: the repository's onTopicsLoaded
 * callback calls showTopics, which installs the adapter built here.
 */
package io.valralor.android.dev.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.HolderNotificationCategoryWithImage;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class FragTopicsTeamsCustom extends FragTopicsTeams {
    private static final String ARG_TITLE = "title";

    @Override protected SelectedPushTeamsRepository createSelectedPushTeamsRepository() {
        // Routes loaded topics straight to showTopics, the same as the parent.
        return new SelectedPushTeamsRepository(getActivity()) {
            @Override protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {
                showTopics(topics);
            }
        };
    }

    /**
     * The title travels in the fragment arguments, so it is still there when the system recreates
     * the fragment.
     */
    public static FragTopicsTeamsCustom newInstance(String title) {
        FragTopicsTeamsCustom fragment = new FragTopicsTeamsCustom();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_teams_custom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super runs first, so the parent's list setup and repository creation happen before the
        // title and decoration are applied.
        super.onViewCreated(view, savedInstanceState);
        // Without a title argument, the title view is left as the layout defines it.
        if (getArguments() != null && getArguments().containsKey(ARG_TITLE)) {
            TextView title = view.findViewById(R.id.txt_categories_title);
            title.setText(getArguments().getString(ARG_TITLE));
            title.setVisibility(View.VISIBLE);
        }
        // The same RecyclerView the parent stored in listView.
        RecyclerView list = view.findViewById(R.id.list);
        final int padding = getResources().getDimensionPixelOffset(R.dimen.listDivider);
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first row gets no top offset and every later row gets listDivider pixels, so
                // spacing appears only between rows.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : padding;
            }
        });
    }

    @Override protected RecyclerView.Adapter createAdapter(final ArrayList<EntityNotificationCategory> topics) {
        return new RecyclerView.Adapter<HolderNotificationCategoryWithImage>() {
            @Override @NonNull public HolderNotificationCategoryWithImage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new HolderNotificationCategoryWithImage(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_category_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull final HolderNotificationCategoryWithImage holder, int position) {
                // Positions map one to one onto topics, unlike the parent's three-row offset.
                final EntityNotificationCategory topic = topics.get(position);
                holder.setItem(getContext(), topic.name,topic.image,topic.isEnabled());
                // The whole row is the touch target; the branch reads the topic's current enabled
                // state, and notifyDataSetChanged rebinds so setItem shows the new state.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (topic.isEnabled()) {
                            repository.unsubscribe(topic);
                        } else {
                            repository.subscribe(topic);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override public int getItemCount() { return topics.size(); }
        };
    }
}
