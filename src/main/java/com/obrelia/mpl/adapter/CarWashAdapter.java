package com.obrelia.mpl.adapter;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.pump.Item;

import java.util.List;
import java.util.Locale;

/**
 * The car washes to choose from, "no car wash" first: each row shows whether it is chosen, its
 * name and its price. A tap tells the listener the row's index; the screen marks the choice.
 */
public class CarWashAdapter extends RowAdapter<Item> {

    /** Told which car wash was tapped. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /** Set by the screen that shows the list; the last one set is told. */
    private static OnItemSelectedListener listener;

    public CarWashAdapter(List<Item> items, Context context) {
        super(context, items);
    }

    public static void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        listener = itemSelectedListener;
    }

    @Override
    void bind(RowHolder row, Item item) {
        row.showIcon(item.isSelected() ? R.drawable.circle_dot_enabled : R.drawable.circle_dot_disabled);
        row.show(item.getItemName(), item.getItemDescription());
        if (item.getItemPrice() != null) {
            row.showAction(Sydalio.getStringNoDefaultValue(context, R.string.currency_code)
                    + String.format(Locale.UK, "%.2f", item.getItemPrice()));
        }
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }
}
