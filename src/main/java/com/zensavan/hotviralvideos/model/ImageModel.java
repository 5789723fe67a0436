package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "image" object of an attachment's media; src is the picture's url.
 */
public class ImageModel {

    @SerializedName("src")
    private String src;

    public ImageModel(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }
}
