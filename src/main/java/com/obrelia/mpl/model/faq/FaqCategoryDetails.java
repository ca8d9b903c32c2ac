package com.obrelia.mpl.model.faq;

/** FAQ categories read from the app's assets. */
public class FaqCategoryDetails {
}
