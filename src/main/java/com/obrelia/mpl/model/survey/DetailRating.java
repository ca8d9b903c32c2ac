/*
 * Rating of one survey question, made of an id and a rating string. Both can be set, but only the
 * rating can be read back.
 */
package com.obrelia.mpl.model.survey;

/** One rated question of the survey. */
public class DetailRating {

    private String id;
    private String rating;

    public void setId(String id) {
        this.id = id;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
