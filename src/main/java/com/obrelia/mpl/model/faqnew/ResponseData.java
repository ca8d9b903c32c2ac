package com.obrelia.mpl.model.faqnew;

import java.util.List;

/** One FAQ category. */
public class ResponseData {

    private List<FaqSubList> faqSubList;

    public List<FaqSubList> getFaqSubList() {
        return faqSubList;
    }
}
