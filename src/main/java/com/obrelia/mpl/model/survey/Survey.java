package com.obrelia.mpl.model.survey;

/** A question of the survey. */
public class Survey {

    private String id;

    public String getId() {
        return id;
    }

    // --- HELP: the question that the feedback form rates ---

    private String question;

    public String getQuestion() {
        return question;
    }
}
