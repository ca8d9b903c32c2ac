package com.obrelia.mpl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.helpsection.AboutFirstFuelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of the about screen: each shows its title; the selected one also its description
 * and a learn-more link. A tap selects the section (the others close) and tells the listener.
 */
public class AboutFirstFuelAdapter extends RowAdapter<AboutFirstFuelModel> {

    /** Told which section was tapped. */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /** Set through the class, so every about list tells the screen registered last. */
    private static OnItemClickListener listener;

    public AboutFirstFuelAdapter(Context context) {
        super(context, new ArrayList<AboutFirstFuelModel>());
    }

    public static void setItemClickListener(OnItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    public void setItems(List<AboutFirstFuelModel> sections) {
        items.clear();
        items.addAll(sections);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RowHolder row = super.onCreateViewHolder(parent, viewType);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = row.getAdapterPosition();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setIsSelected(i == position);
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return row;
    }

    @Override
    void bind(RowHolder row, final AboutFirstFuelModel section) {
        boolean open = section.isSelected();
        row.show(section.getAboutFirstFuelHistory(), open ? section.getAboutFirstFueldescription() : null);
        row.action.setVisibility(View.GONE);
        if (open && !TextUtils.isEmpty(section.getLearnMore())) {
            row.showAction(Sydalio.getStringNoDefaultValue(context, R.string.about_learn_more));
            row.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is built on the application's context, hence a task of its own.
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(section.getLearnMore()));
                    browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browser);
                }
            });
        }
    }
}
