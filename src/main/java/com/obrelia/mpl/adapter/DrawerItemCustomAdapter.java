/*
 * Builds the rows of the navigation drawer's left menu from DataModel entries. Each row shows the
 * entry's icon and name, plus a marker when the entry is selected. Every getView call inflates a
 * fresh row, applies theme-dependent tint, text colour and background, and hides the number badge.
 */
package com.obrelia.mpl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.navigationdrawer.DataModel;
import com.obrelia.mpl.utils.UiUtils;

import java.util.List;

/**
 * This class is used for navigation drawer to display left menu
 */
public class DrawerItemCustomAdapter extends ArrayAdapter< DataModel >
{

    /**
     * Must be an Activity, because getView casts it to one to reach the layout inflater.
     */
    private Context context;
    private List<DataModel> items = null;
    /**
     * Overwritten by every getView call, so it refers only to the root of the most recently built
     * row.
     */
    private RelativeLayout rootLayout;


    public DrawerItemCustomAdapter(Context context, int layoutResourceId, List<DataModel> items)
    {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored and a new row is inflated each time, so no styling carries over
        // from another position.
        View listItem = ((Activity) context).getLayoutInflater().inflate(R.layout.navigation_drawer_list_view_items, parent, false);

        ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView) listItem.findViewById(R.id.textViewName);

        if(UiUtils.isLinkColorTheme()) {
            ImageViewCompat.setImageTintList(imageViewIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLink)));
            textViewName.setTextColor(ContextCompat.getColor(context, R.color.colorLink));
            textViewName.setTypeface(Typeface.DEFAULT);
        }
        ImageView ivSelected = (ImageView) listItem.findViewById(R.id.ivSelected);
        RelativeLayout rlNumber = (RelativeLayout) listItem.findViewById(R.id.number_lyt);
        rootLayout = (RelativeLayout) listItem.findViewById(R.id.rootView);
        if(UiUtils.isActivatedBackgroundTheme()) rootLayout.setBackgroundResource(R.drawable.navigation_list_activated_background);
        // The number badge stays in the layout but this adapter never shows it.
        rlNumber.setVisibility(View.INVISIBLE);

        DataModel folder = items.get(position);
        imageViewIcon.setImageResource(folder.getIcon());

        Sydalio.setText(textViewName, folder.getName());

        // Only the marker depends on isSelected. GONE removes the marker from layout instead of
        // just hiding it.
        if (items.get(position).isSelected()) {
            ivSelected.setVisibility(View.VISIBLE);
        } else {
            ivSelected.setVisibility(View.GONE);
        }
        return listItem;
    }



}
