/*
 * Holds one page of posts returned by ApiService.getPagePosts: the "data" array read into
 * FeedModel objects and the "paging" object.
 */
package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseModel {

    /**
     * Gson builds one FeedModel for each array element, in response order.
     */
    @SerializedName("data")
    @Expose
    private List<FeedModel> data;

    @SerializedName("paging")
    @Expose
    private PagingModel paging;

    public ResponseModel(List<FeedModel> data, PagingModel paging) {
        this.data = data;
        this.paging = paging;
    }

    public List<FeedModel> getData() {
        return data;
    }

    public void setData(List<FeedModel> data) {
        this.data = data;
    }

    public PagingModel getPaging() {
        return paging;
    }

    public void setPaging(PagingModel paging) {
        this.paging = paging;
    }
}
