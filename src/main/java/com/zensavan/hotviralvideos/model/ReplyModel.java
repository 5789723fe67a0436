/*
 * Holds one page of replies to a comment, returned by ApiService.getReplies: the "data" array as
 * PlayerActivity.ReplyItem elements, the "paging" object and a "summary" object.
 */
package com.zensavan.hotviralvideos.model;

import com.zensavan.hotviralvideos.activities.PlayerActivity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReplyModel {

    @SerializedName("data")
    private List<PlayerActivity.ReplyItem> data;

    @SerializedName("paging")
    private PagingModel paging;

    /**
     * Uses the same SummaryModel type as a post's likes; it is null when the response has no
     * "summary" key.
     */
    @SerializedName("summary")
    private SummaryModel summary;

    public ReplyModel(List<PlayerActivity.ReplyItem> data, PagingModel paging, SummaryModel summary) {
        this.data = data;
        this.paging = paging;
        this.summary = summary;
    }

    public List<PlayerActivity.ReplyItem> getData() {
        return data;
    }

    public void setData(List<PlayerActivity.ReplyItem> data) {
        this.data = data;
    }

    public PagingModel getPaging() {
        return paging;
    }

    public void setPaging(PagingModel paging) {
        this.paging = paging;
    }

    public SummaryModel getSummary() {
        return summary;
    }

    public void setSummary(SummaryModel summary) {
        this.summary = summary;
    }
}
