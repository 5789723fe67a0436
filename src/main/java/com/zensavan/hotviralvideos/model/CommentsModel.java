/*
 * Holds one page of comments returned by ApiService.getComments and getOrderedComments: the "data"
 * array, with each element read by Gson as a PlayerActivity.FeedItem, and the "paging" object.
 */
package com.zensavan.hotviralvideos.model;

import com.zensavan.hotviralvideos.activities.PlayerActivity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsModel {

    /**
     * Null when the response has no "data" key.
     */
    @SerializedName("data")
    private List<PlayerActivity.FeedItem> data;

    @SerializedName("paging")
    private PagingModel paging;

    public CommentsModel(List<PlayerActivity.FeedItem> data, PagingModel paging) {
        this.data = data;
        this.paging = paging;
    }

    public List<PlayerActivity.FeedItem> getData() {
        return data;
    }

    public void setData(List<PlayerActivity.FeedItem> data) {
        this.data = data;
    }

    public PagingModel getPaging() {
        return paging;
    }

    public void setPaging(PagingModel paging) {
        this.paging = paging;
    }

}
