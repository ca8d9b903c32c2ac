/*
 * Turns a list of offers into a group row and a single child row per offer, both inflated from
 * offers_row_item and reused through a RowHolder kept in the view's tag. Subclasses supply only
 * the three texts for each offer, which the row builders read when they run. Expanding a group
 * collapses every other group through the ExpandableListView passed in, so that view must be the
 * one this adapter is attached to.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplOfferDetailsActivity;

import java.util.List;

/**
 * An expandable list of offers: each offer is a group showing its title, with one child showing
 * its description and, when the offer has a web page, a link that opens it in
 * MplOfferDetailsActivity. One offer is open at a time.
 */
abstract class OfferListAdapter<T> extends BaseExpandableListAdapter {

    private final Context context;
    private final List<T> offers;
    /**
     * Used only to collapse the other groups in onGroupExpanded.
     */
    private final ExpandableListView listView;

    OfferListAdapter(Context context, List<T> offers, ExpandableListView listView) {
        this.context = context;
        this.offers = offers;
        this.listView = listView;
    }

    abstract String title(T offer);

    abstract String description(T offer);

    /** The offer's web page, or null. */
    abstract String url(T offer);

    @Override
    public int getGroupCount() {
        return offers != null ? offers.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With one child per group, the list view only asks for child 0, the description row.
        return 1;
    }

    @Override
    public T getGroup(int groupPosition) {
        return offers.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        // The child is the group's own offer, so childPosition is ignored.
        return offers.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RowHolder row = holder(convertView, parent);
        // A null detail hides the detail line, so a group row shows only the title.
        row.show(title(getGroup(groupPosition)), null);
        return row.itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RowHolder row = holder(convertView, parent);
        final T offer = getGroup(groupPosition);
        row.show(null, description(offer));
        // The action is hidden explicitly because a recycled row may still show the link from an
        // earlier offer.
        if (TextUtils.isEmpty(url(offer))) {
            row.action.setVisibility(View.GONE);
        } else {
            row.showAction(Sydalio.getStringNoDefaultValue(context, R.string.offers_more_details));
            // A new listener replaces the old one on each bind, and url(offer) is read again when
            // the link is tapped.
            row.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MplOfferDetailsActivity.class);
                    intent.putExtra("url", url(offer));
                    context.startActivity(intent);
                }
            });
        }
        return row.itemView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // With three offers, expanding group 1 calls collapseGroup on groups 0 and 2.
        for (int i = 0; i < getGroupCount(); i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }
    }

    private RowHolder holder(View convertView, ViewGroup parent) {
        // Views handed back for reuse were inflated here and tagged with their holder. Group and
        // child rows share one layout, so either kind can be reused for the other.
        if (convertView != null) {
            return (RowHolder) convertView.getTag();
        }
        RowHolder row = new RowHolder(LayoutInflater.from(context).inflate(R.layout.offers_row_item, parent, false));
        row.itemView.setTag(row);
        return row;
    }
}
