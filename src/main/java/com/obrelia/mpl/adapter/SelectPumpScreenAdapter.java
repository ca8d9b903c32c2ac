/*
 * Feeds pump numbers to a picker list and styles each row by its distance from the selected pump.
 * getView first gives the row a small, faded base style. It then enlarges the row whose text
 * matches the selection and gives rows one number away a middle style. Rows are inflated once and
 * reached afterwards through a view holder stored in the view's tag.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

import java.util.List;

public class SelectPumpScreenAdapter extends BaseAdapter
{
    private final Context context;
    private final List<String> pumpNumbers;
    /**
     * Compared case-insensitively with the row text. It may be the default pump symbol, which
     * counts as number 0. A null or empty value leaves every row in the base style.
     */
    private String selectedPump;

    public SelectPumpScreenAdapter(Context context, List<String> pumpNumbers)
    {
        this.context = context;
        this.pumpNumbers = pumpNumbers;
    }

    public void setSelectedPump(String selectedPump)
    {
        this.selectedPump = selectedPump;
    }

    @Override
    public int getCount()
    {
        // A null list reports zero rows instead of failing.
        return pumpNumbers != null ? pumpNumbers.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return getPumpNumber(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PumpViewHolder viewHolder;
        // Holds this row's displayed text. If it is the default pump symbol, it is replaced by the
        // zero string before parsing.
        String defaultChar = null;
        // New and recycled views alike get this row's text and the faded base style.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pump_selection_adapter, null);
            viewHolder = new PumpViewHolder();
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.pump_select_adapter_pumpNumber_text);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (PumpViewHolder) convertView.getTag();
        }
        Sydalio.setText(viewHolder.numberText, String.format("%s", pumpNumbers.get(position)));
        viewHolder.numberText.setTextColor(ContextCompat.getColor(context, R.color.pump_selection_unselected_color));
        viewHolder.numberText.setAlpha(0.3f);
        viewHolder.numberText.setTextSize(29);
        if (viewHolder.numberText.getText() != null) {
            defaultChar = viewHolder.numberText.getText().toString();
        }

        if (!TextUtils.isEmpty(selectedPump) && (selectedPump != null))
        {
            int textNumber;
            int selectedNumber;
            String selectedChar;

            // An exact case-insensitive match gets the selected style: size 84 at full opacity.
            if (viewHolder.numberText != null && viewHolder.numberText.getText() != null && selectedPump.equalsIgnoreCase(viewHolder.numberText.getText().toString()))
            {
                viewHolder.numberText.setTextColor(ContextCompat.getColor(context, R.color.pump_selection_selected_color));
                viewHolder.numberText.setTextSize(84);
                viewHolder.numberText.setAlpha(1f);
            }

            // When the default symbol is selected, both numbers are 0, so no row counts as a
            // neighbour.
            if (selectedPump != null && selectedPump.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(context, R.string.default_pump_symbol))) {
                selectedChar = Sydalio.getStringNoDefaultValue(context, R.string.zero);
                selectedNumber = 0;
                textNumber = 0;
            }
            else {
                selectedChar = selectedPump;
                // Apart from the default symbol, the selected value and every row's text must
                // parse as integers, or parseInt throws NumberFormatException.
                selectedNumber = Integer.parseInt(selectedPump);

                if (defaultChar != null && defaultChar.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(context, R.string.default_pump_symbol))) {
                    defaultChar = Sydalio.getStringNoDefaultValue(context, R.string.zero);
                }
                textNumber = Integer.parseInt(defaultChar);
            }

            // Example with selection "5": row "5" keeps size 84, rows "4" and "6" differ by 1 and
            // get size 38 at 0.6 opacity, and row "7" stays at 29 and 0.3. This test adds a
            // string-order check, but it sets the same style as the next block, so the distance of
            // 1 alone decides the result.
            if ((viewHolder.numberText.getText().toString().compareTo(selectedChar) < 0) && (Math.abs(selectedNumber - textNumber) == 1))
            {
                viewHolder.numberText.setTextColor(ContextCompat.getColor(context, R.color.pump_selection_unselected_color));
                viewHolder.numberText.setTextSize(38);
                viewHolder.numberText.setAlpha(0.6f);
            }
            if (Math.abs(textNumber - selectedNumber) == 1)
            {
                viewHolder.numberText.setTextColor(ContextCompat.getColor(context, R.color.pump_selection_unselected_color));
                viewHolder.numberText.setTextSize(38);
                viewHolder.numberText.setAlpha(0.6f);
            }

        }

        return convertView;
    }

    public String getPumpNumber(int position)
    {
        return pumpNumbers.get(position);
    }

    private static class PumpViewHolder
    {
        TextView numberText;
    }
}
