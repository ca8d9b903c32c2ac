/*
 * Shows help-screen rows from its own copy of the items passed to setItems, and each bind sets the
 * visibility of every optional part so recycled rows carry nothing over. Click listeners are
 * attached once per holder in onCreateViewHolder and look up the row only when tapped; the two
 * video links report the fixed numbers 0 and 1 rather than a row position. All instances share one
 * static listener, the one set last.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.helpsection.HelpSectionModel;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the help screen: icon, title, optional subtitle and text, an arrow on the rows that
 * open a screen, a divider of the row's size, and on the video row its two video links.
 */
public class HelpSectionAdapter extends RecyclerView.Adapter<HelpSectionAdapter.HelpHolder> {

    /** Divider sizes of HelpSectionModel.getDividerSize. */
    private static final int SMALL = 1;
    /**
     * A divider size other than SMALL or NO_DIVIDER gives a visible full-width divider.
     */
    private static final int NO_DIVIDER = 2;

    /** Told which row, or which video link (0 how to use, 1 how to set up), was tapped. */
    public interface HelpSectionClickListener {
        void onHelpSectionItemClick(int position);

        void onHelpSectionYoutubeLinkClicked(int position);
    }

    /** Set through the class, so the help screen shown last is told. */
    private static HelpSectionClickListener listener;

    private final Context context;
    private final List<HelpSectionModel> items = new ArrayList<>();

    public HelpSectionAdapter(Context context) {
        this.context = context;
    }

    public static void setHelpSectionClickListener(HelpSectionClickListener clickListener) {
        listener = clickListener;
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list don't
     * show until setItems is called again.
     */
    public void setItems(List<HelpSectionModel> helpItems) {
        items.clear();
        items.addAll(helpItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HelpHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final HelpHolder holder = new HelpHolder(LayoutInflater.from(context).inflate(R.layout.item_help_section, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so a holder that has moved since it was
                    // created reports the row it shows now.
                    listener.onHelpSectionItemClick(holder.getAdapterPosition());
                }
            }
        });
        // Set once here because what the links mean doesn't depend on the row; they are visible
        // only on the video row, as decided in onBindViewHolder.
        holder.howToUse.setOnClickListener(videoLink(0));
        holder.howToSetUp.setOnClickListener(videoLink(1));
        return holder;
    }

    private View.OnClickListener videoLink(final int video) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHelpSectionYoutubeLinkClicked(video);
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull HelpHolder holder, int position) {
        HelpSectionModel item = items.get(position);
        holder.icon.setImageResource(item.getHelpIcon());
        Sydalio.setText(holder.category, item.getHelpCategory());
        showIfAny(holder.subCategory, item.getHelpSubCategory());
        showIfAny(holder.subText, item.getHelpSubText());
        // Here isSelected decides only whether the arrow shows.
        holder.arrow.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.videoLinks.setVisibility(item.ismHowtoSetApp() ? View.VISIBLE : View.GONE);
        holder.divider.setVisibility(item.getDividerSize() == NO_DIVIDER ? View.GONE : View.VISIBLE);
        // A small divider starts under the title (past the 24dp icon and its 16dp gap), a full one
        // at the row's edge.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.divider.getLayoutParams();
        // The margin is set back to 0 for full dividers as well, because a recycled holder may
        // still carry a small divider's start margin.
        params.setMarginStart(item.getDividerSize() == SMALL ? UiUtils.dpToPx(context, 56) : 0);
        holder.divider.setLayoutParams(params);
    }

    private static void showIfAny(TextView view, String text) {
        // Empty or null text hides the view with GONE so it takes no space; the text is set either
        // way so a reused view doesn't keep an earlier row's words.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        Sydalio.setText(view, text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class HelpHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView category;
        final TextView subCategory;
        final TextView subText;
        final ImageView arrow;
        final View videoLinks;
        final TextView howToUse;
        final TextView howToSetUp;
        final View divider;

        HelpHolder(@NonNull View row) {
            super(row);
            icon = row.findViewById(R.id.help_icon);
            category = row.findViewById(R.id.help_category);
            subCategory = row.findViewById(R.id.help_sub_category);
            subText = row.findViewById(R.id.help_sub_text);
            arrow = row.findViewById(R.id.help_arrow);
            videoLinks = row.findViewById(R.id.help_video_links);
            howToUse = row.findViewById(R.id.help_video_how_to_use);
            howToSetUp = row.findViewById(R.id.help_video_how_to_setup);
            divider = row.findViewById(R.id.help_divider);
        }
    }
}
