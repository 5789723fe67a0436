package com.zensavan.hotviralvideos.model.reactions;

import com.zensavan.hotviralvideos.model.SummaryModel;
import com.google.gson.annotations.SerializedName;

/**
 * One reaction type's block; only its "summary" (total_count) is read.
 */
public class ReactionModel {

    @SerializedName("summary")
    private SummaryModel summaryModel;

    public ReactionModel(SummaryModel summaryModel) {
        this.summaryModel = summaryModel;
    }

    public SummaryModel getSummaryModel() {
        return summaryModel;
    }
}
