/*
 * Holds the "summary" object shared by LikesModel and ReplyModel: a total count and three flags.
 * Gson builds it without running the constructor, so a key missing from the JSON leaves its field
 * at 0 or false.
 */
package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SummaryModel {
    /**
     * A JSON number outside the int range makes Gson fail the whole parse.
     */
    @SerializedName("total_count")
    @Expose
    private int total_count;

    @SerializedName("can_like")
    @Expose
    private boolean can_like;

    @SerializedName("can_comment")
    @Expose
    private boolean can_comment;

    @SerializedName("has_liked")
    @Expose
    private boolean has_liked;

    public SummaryModel(int total_count, boolean can_like, boolean can_comment, boolean has_liked) {
        this.total_count = total_count;
        this.can_like = can_like;
        this.can_comment = can_comment;
        this.has_liked = has_liked;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public boolean isCan_like() {
        return can_like;
    }

    public void setCan_like(boolean can_like) {
        this.can_like = can_like;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public void setCan_comment(boolean can_comment) {
        this.can_comment = can_comment;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }
}
