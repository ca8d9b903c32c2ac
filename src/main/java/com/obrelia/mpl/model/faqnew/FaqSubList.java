package com.obrelia.mpl.model.faqnew;

/** One question of an FAQ category. */
public class FaqSubList {

    private String sequence;

    public String getSequence() {
        return sequence;
    }

    // --- HELP: the question and its answer, shown in the FAQ list ---

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
