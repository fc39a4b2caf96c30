/*
 * Feeds storefront issues to an AdapterView, drawing each issue in one of five row layouts. The
 * layout style is read once from the storefront_item_style integer resource at construction, so
 * every row of one adapter shares a layout. getView fills only the views that style's layout was
 * searched for. Views are cached in a ViewHolder stored as the row's tag. Cover and icon images
 * are loaded with Glide when the layout has them.
 */
package io.valralor.android.dev.storefront;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.strorefront.EntityStorefrontIssue;
import io.valralor.android.dev.utils.DateTimeFormatter;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

class AdapterStorefrontIssues extends BaseAdapter {
    private static final String TAG = "AdapStorefrontIssues";
    
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final ArrayList<EntityStorefrontIssue> issues;
    /**
     * A value of 1, 2, 3 or 5 selects that layout; any other value falls to storefront_item_4.
     */
    private final int itemStyle;

    /**
     * Fields not looked up for the current style stay null, so binding must only touch the fields
     * its own style filled.
     */
    static class ViewHolder {
        TextView txtRetailer;
        TextView txtTitle;
        TextView txtSubtitle;
        TextView txtDate;
        TextView txtIssueNumber;
        ImageView imgThumb;
        ImageView imgIcon;
    }

    public AdapterStorefrontIssues(Context context, ArrayList<EntityStorefrontIssue> issues) {
        this.context = context;
        this.issues = issues;
        this.layoutInflater = LayoutInflater.from(this.context);
        // Read once, so a given adapter keeps the same style for its whole life.
        itemStyle = App.getContext().getResources().getInteger(R.integer.storefront_item_style);
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int position) {
        // No issue object is exposed here; getItemId is the per-row value this adapter gives
        // besides its view.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the issue's magazineIssueUDID, so two issues with the same UDID share an
        // id.
        return issues.get(position).magazineIssueUDID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        final ViewHolder holder;
        // A fresh row is built only when there is nothing to recycle; since the style never
        // changes, a recycled row always has this style's layout and holder fields.
        if (result == null) {
            if (itemStyle == 1) {
                result = layoutInflater.inflate(R.layout.storefront_item_1, parent, false);
                holder = new ViewHolder();
                holder.txtTitle = result.findViewById(R.id.txtTitle);
            } else if (itemStyle == 2) {
                result = layoutInflater.inflate(R.layout.storefront_item_2, parent, false);
                holder = new ViewHolder();
                holder.txtRetailer = result.findViewById(R.id.txtRetailer);
                holder.txtDate = result.findViewById(R.id.txtDate);
            } else if (itemStyle == 3) {
                result = layoutInflater.inflate(R.layout.storefront_item_3, parent, false);
                holder = new ViewHolder();
                holder.txtTitle = result.findViewById(R.id.txtTitle);
                holder.txtDate = result.findViewById(R.id.txtDate);
            } else if(itemStyle == 5){
                result = layoutInflater.inflate(R.layout.storefront_item_5, parent, false);
                holder = new ViewHolder();
            } else {
                result = layoutInflater.inflate(R.layout.storefront_item_4, parent, false);
                holder = new ViewHolder();
                holder.txtTitle = result.findViewById(R.id.txtTitle);
                holder.txtSubtitle = result.findViewById(R.id.txtSubtitle);
                holder.txtDate = result.findViewById(R.id.txtDate);
            }

            // These three are looked up for every style; a layout without imgThumb or imgIcon
            // leaves them null, which the checks at the end handle.
            holder.txtIssueNumber = result.findViewById(R.id.txtIssueNumber);
            holder.imgThumb = result.findViewById(R.id.imgThumb);
            holder.imgIcon = result.findViewById(R.id.imgIcon);
            result.setTag( holder );
        } else {
            holder = (ViewHolder) result.getTag();
        }

        if (itemStyle == 1) {
            // For book entries (isBook == 1) the roles swap: the title view shows the issue number
            // and the issue-number view shows the title.
            if (issues.get(position).isBook == 1) {
                holder.txtTitle.setText(issues.get(position).magazineIssueNumber);
                holder.txtIssueNumber.setText(issues.get(position).magazineTitle);
            } else {
                holder.txtTitle.setText(issues.get(position).magazineTitle);
                holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
            }
        } else if (itemStyle == 2) {
            holder.txtRetailer.setText(issues.get(position).retailer);
            holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
            // Example: each date is formatted separately and the two are joined as "release -
            // expire".
            String date = DateTimeFormatter.dateFromString(issues.get(position).releaseDate) + " - " + DateTimeFormatter.dateFromString(issues.get(position).expireDate);
            holder.txtDate.setText(date);
        } else if (itemStyle == 3) {
            holder.txtTitle.setText(issues.get(position).magazineTitle);
            holder.txtDate.setText(DateTimeFormatter.longDateFromString(issues.get(position).releaseDate));
            holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
        } else {
            // Style 5 and the fallback style 4 share this branch; style 5 sets only the issue
            // number.
            if(itemStyle == 5) {
                holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
            }
            else {
                holder.txtTitle.setText(issues.get(position).magazineTitle);
                holder.txtSubtitle.setText(issues.get(position).magazineSubtitle);
                holder.txtDate.setText(DateTimeFormatter.longDateFromString(issues.get(position).releaseDate));
                holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
            }
        }

        // Each bind starts a new load into the possibly recycled ImageView, showing the
        // placeholder until the cover arrives.
        if(holder.imgThumb != null)
            Glide.with(context).load(issues.get(position).frontPageURL).placeholder(R.drawable.storefront_placeholder).into(holder.imgThumb);
        if(holder.imgIcon != null)
            Glide.with(context).load(issues.get(position).icon).into(holder.imgIcon);

        return result;
    }
}
