/*
 * Holds an in-memory list of (category id, title) rows and renders each row as a freshly inflated
 * layout showing its title. The owner fills the list with addItem and empties it with clear.
 * Neither method refreshes the view, so the owner must call notifyDataSetChanged afterwards. On a
 * tap, the owner maps the row position back to its category id through getItemStringId.
 */
package io.valralor.android.dev.drawerRight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterRightDrawer extends BaseAdapter {
    private List<DrawerRightMenuItem> data;
    private Context context;
    private static final String TAG = "AdapterRightDrawer";

    public AdapterRightDrawer(Context context) {
        this.context = context;
        data = new ArrayList<DrawerRightMenuItem>();
    }

    public void addItem(String categoryId, String title) {
        data.add(new DrawerRightMenuItem(categoryId, title));
    }

    public void clear() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the category id stored for the row, which is what tap handlers need; a position
     * outside 0..getCount()-1 throws from the list.
     */
    public String getItemStringId(int position) {
        return data.get(position).id;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row identity comes from getItemStringId rather than this
        // value.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not used, so each row's
        // content depends only on data at that position.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_right_item, parent, false);

        TextView textItem = view.findViewById(R.id.navDrawerTextView);
        textItem.setText(data.get(position).title);

        return view;
    }

}
