package com.obrelia.mpl.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obrelia.mpl.model.faqnew.ResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ categories, one row each with the category's title; a tap tells the listener the
 * category's position and title.
 */
public class FaqResponseAdapter extends RowAdapter<String> {

    /** Told which category was tapped. */
    public interface FaqCategorySelectListener {
        void onFaqCategorySelected(int position, String categoryTitle);
    }

    /** Shown at the end of each row when given (the FAQ file's numbers), else null. */
    private final List<String> numbers;
    private FaqCategorySelectListener listener;

    /** The categories of the backend's FAQ answer. */
    public FaqResponseAdapter(Context context, List<ResponseData> categories) {
        this(context, titlesOf(categories), null);
    }

    FaqResponseAdapter(Context context, List<String> titles, List<String> numbers) {
        super(context, titles);
        this.numbers = numbers;
    }

    private static List<String> titlesOf(List<ResponseData> categories) {
        List<String> titles = new ArrayList<>();
        if (categories != null) {
            for (ResponseData category : categories) {
                titles.add(category.getCategoryName());
            }
        }
        return titles;
    }

    public void setCategorySelectListener(FaqCategorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(RowHolder row, String title) {
        row.show(title, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder row, int position) {
        super.onBindViewHolder(row, position);
        if (numbers != null && position < numbers.size()) {
            row.showAction(numbers.get(position));
        }
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            listener.onFaqCategorySelected(position, items.get(position));
        }
    }
}
