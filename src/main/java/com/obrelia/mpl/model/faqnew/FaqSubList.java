package com.obrelia.mpl.model.faqnew;

/** One question of an FAQ category. */
public class FaqSubList {

    private String sequence;

    public String getSequence() {
        return sequence;
    }
}
