package com.obrelia.mpl.model.faq;

import com.obrelia.mpl.model.faqnew.FAQCommonResponse;

/**
 * FAQ categories read from the app's assets. The file has the form of the backend's FAQ answer, so
 * the FAQ list (MplFaqsActivity) shows either.
 */
public class FaqCategoryDetails extends FAQCommonResponse {
}
