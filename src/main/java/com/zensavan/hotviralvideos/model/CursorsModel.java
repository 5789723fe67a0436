package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "cursors" of a paging block. after continues the list past its last item.
 */
public class CursorsModel {

    @SerializedName("before")
    private String before;

    @SerializedName("after")
    private String after;

    public CursorsModel(String before, String after) {
        this.before = before;
        this.after = after;
    }

    public String getAfter() {
        return after;
    }
}
