/*
 * Write-only survey answer: a list of per-question DetailRating entries, a free comment and an
 * overall rating string. The list passed to setDetailRating is stored as given.
 */
package com.obrelia.mpl.model.survey;

import java.util.List;

/** Request that sends the survey answers. */
public class UpdateSurveyDetailsRequest {

    private List<DetailRating> detailRating;
    private String comment;
    private String primaryRating;

    public void setDetailRating(List<DetailRating> detailRating) {
        this.detailRating = detailRating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPrimaryRating(String primaryRating) {
        this.primaryRating = primaryRating;
    }
}
