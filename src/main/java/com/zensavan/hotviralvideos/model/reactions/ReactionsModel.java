/*
 * Holds one ReactionModel for each reaction key of a reactions object, which Gson fills by
 * matching the JSON keys to the @SerializedName names; the getters return the fields as parsed.
 */
package com.zensavan.hotviralvideos.model.reactions;

import com.google.gson.annotations.SerializedName;

/**
 * The six reaction totals of an object, each requested under its alias (like, love, wow, haha,
 * sad, angry).
 */
public class ReactionsModel {

    /**
     * Gson leaves a field null when its key is missing from the JSON, so callers of the getters
     * must allow for null.
     */
    @SerializedName("like")
    private ReactionModel like;

    @SerializedName("love")
    private ReactionModel love;

    @SerializedName("wow")
    private ReactionModel wow;

    @SerializedName("haha")
    private ReactionModel haha;

    @SerializedName("sad")
    private ReactionModel sad;

    @SerializedName("angry")
    private ReactionModel angry;

    public ReactionModel getLike() {
        return like;
    }

    public ReactionModel getLove() {
        return love;
    }

    public ReactionModel getWow() {
        return wow;
    }

    public ReactionModel getHaha() {
        return haha;
    }

    public ReactionModel getSad() {
        return sad;
    }

    public ReactionModel getAngry() {
        return angry;
    }
}
