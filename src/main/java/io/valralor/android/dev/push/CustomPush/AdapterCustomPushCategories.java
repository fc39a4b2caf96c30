/*
 * Binds a list of notification categories to rows of HolderNotificationCategoryWithImage and flips
 * a category's selection when its row is tapped. Each tap first writes the change to the
 * SelectedPushCategoriesRepository given in the constructor, then updates the row and the item's
 * enabled flag. The list arrives later through setData, so the row count is zero until then. The
 * Context is captured when a row is created and reused for binding and for the error toast.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class AdapterCustomPushCategories extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapCustomPushCats";

    // layout Surface
    private Context context;

    // Data
    private ArrayList<EntityNotificationCategory> items;
    /**
     * Shared with the owning fragment, which reads the same store to mark categories as checked
     * when the list loads.
     */
    private SelectedPushCategoriesRepository selectedItemsRepository;




    public AdapterCustomPushCategories(SelectedPushCategoriesRepository pushCategoriesRepository) {
        selectedItemsRepository = pushCategoriesRepository;
    }




    // ViewHolder
    // --------------------------------------------------------------------------

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HolderNotificationCategoryWithImage holderNotificationCategoryWithImage = new HolderNotificationCategoryWithImage(inflater.inflate(R.layout.notification_category_item, parent, false));
        // onBindViewHolder and the click toast use this field; RecyclerView creates a holder
        // before it binds one, so it is set by the time it is read.
        context = parent.getContext();
        return holderNotificationCategoryWithImage;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HolderNotificationCategoryWithImage holderPushCategory = (HolderNotificationCategoryWithImage) holder;
        final EntityNotificationCategory item = items.get(position);
        holderPushCategory.setItem(context, item.name, item.image, item.isEnabled());

        // The listener is replaced on every bind and captures the current item, so a recycled row
        // toggles the category it now shows, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle selection
                boolean isEnabled = !item.isEnabled();
                // attempt to save/remove category from repository
                try {
                    // The repository is written first; if it throws, the check mark and the item's
                    // flag stay as they were, so the view, the model and the store still agree,
                    // and only the toast appears.
                    saveItem(isEnabled, item);
                    holderPushCategory.setCheck(isEnabled);
                    item.setEnabled(isEnabled);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * true adds the category to the repository and false removes it.
     */
    private void saveItem(boolean isEnabled, EntityNotificationCategory item) {
        if (isEnabled) {
            selectedItemsRepository.addItem(item);
        } else {
            selectedItemsRepository.removeItem(item);
        }
    }


    @Override
    public int getItemCount() {
        // items is null until setData is first called.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public void setData(ArrayList<EntityNotificationCategory> teams) {
        this.items = teams;
        // Redraws every row, because the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one row layout, and onCreateViewHolder ignores viewType.
        return 1;
    }
}
