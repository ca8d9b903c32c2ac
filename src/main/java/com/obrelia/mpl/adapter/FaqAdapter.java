package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.model.faqnew.FaqSubList;

import java.util.List;

/**
 * The questions of one FAQ category: each question is a group whose child shows its answer.
 */
public class FaqAdapter extends OfferListAdapter<FaqSubList> {

    /** The screen that shows the FAQs registers itself; the list tells it nothing more yet. */
    public interface FaqAdapterListener {
    }

    /** Set through the class, so the last FAQ screen that loaded is the one registered. */
    private static FaqAdapterListener listener;

    /** category: the position of the FAQs' category in the FAQ answer. */
    public FaqAdapter(Context context, List<FaqSubList> faqs, int category) {
        super(context, faqs, null);
    }

    public static void setListener(FaqAdapterListener faqListener) {
        listener = faqListener;
    }

    @Override
    String title(FaqSubList faq) {
        return faq.getQuestion();
    }

    @Override
    String description(FaqSubList faq) {
        return faq.getAnswer();
    }

    @Override
    String url(FaqSubList faq) {
        return null;
    }

    /** The FAQ screen closes the other question itself (MplFaqsActivity.onGroupExpand). */
    @Override
    public void onGroupExpanded(int groupPosition) {
    }
}
