/*
 * Holds the "is_silhouette" and "url" pair of a JSON object read by Gson.
 */
package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataModel {

    /**
     * Kept as a string; Gson's string adapter also accepts a JSON boolean here and stores it as
     * "true" or "false".
     */
    @SerializedName("is_silhouette")
    @Expose
    private String is_silhouette;
    @SerializedName("url")
    @Expose
    private String url;

    public DataModel(String is_silhouette, String url) {
        this.is_silhouette = is_silhouette;
        this.url = url;
    }

    public String getIs_silhouette() {
        return is_silhouette;
    }

    public void setIs_silhouette(String is_silhouette) {
        this.is_silhouette = is_silhouette;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
