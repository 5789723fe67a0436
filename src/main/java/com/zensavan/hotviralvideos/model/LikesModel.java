/*
 * Wraps the "summary" object of a post's "likes" JSON; the counts and flags live in SummaryModel.
 */
package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikesModel {
    @SerializedName("summary")
    @Expose
    private SummaryModel summary;

    public LikesModel(SummaryModel summary) {
        this.summary = summary;
    }

    public SummaryModel getSummary() {
        return summary;
    }

    public void setSummary(SummaryModel summary) {
        this.summary = summary;
    }
}
