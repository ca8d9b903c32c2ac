package com.obrelia.mpl.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

/**
 * The views of one offers_row_item row, shared by the offers, loyalty, car-wash and gift-card
 * lists.
 */
class RowHolder extends RecyclerView.ViewHolder {

    final ImageView icon;
    final TextView title;
    final TextView detail;
    final TextView action;

    RowHolder(@NonNull View row) {
        super(row);
        icon = row.findViewById(R.id.row_icon);
        title = row.findViewById(R.id.row_title);
        detail = row.findViewById(R.id.row_detail);
        action = row.findViewById(R.id.row_action);
    }

    /** The title and the detail line, each only when there is one. */
    void show(String titleText, String detailText) {
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        Sydalio.setText(title, titleText);
        detail.setVisibility(TextUtils.isEmpty(detailText) ? View.GONE : View.VISIBLE);
        Sydalio.setText(detail, detailText);
    }

    void showAction(String text) {
        action.setVisibility(View.VISIBLE);
        Sydalio.setText(action, text);
    }

    void showIcon(int drawable) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(drawable);
    }
}
