package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.model.faq.FaqCategoryDetails;

import java.util.List;

/**
 * The FAQ categories of the FAQ file in assets: the names and numbers of the app's string arrays,
 * which line up by index with the file's categories (categoryDetails, which the FAQ list shows).
 */
public class FaqAssetsAdapter extends FaqResponseAdapter {

    public FaqAssetsAdapter(Context context, List<String> categoryNames, List<String> faqNumbers,
                            FaqCategoryDetails categoryDetails) {
        super(context, categoryNames, faqNumbers);
    }
}
