package com.obrelia.mpl.model.faqnew;

import java.util.List;

/** One FAQ category. */
public class ResponseData {

    private List<FaqSubList> faqSubList;

    public List<FaqSubList> getFaqSubList() {
        return faqSubList;
    }

    // --- HELP: the category's title, shown in the FAQ category list ---

    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }
}
