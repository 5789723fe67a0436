package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "paging" block of a response: the next page's url and the before/after cursors.
 */
public class PagingModel {

    @SerializedName("next")
    private String next;

    @SerializedName("cursors")
    private CursorsModel cursors;

    public PagingModel(String next, CursorsModel cursors) {
        this.next = next;
        this.cursors = cursors;
    }

    public String getNext() {
        return next;
    }

    public CursorsModel getCursors() {
        return cursors;
    }
}
