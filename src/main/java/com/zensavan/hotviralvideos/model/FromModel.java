/*
 * Holds the author of a post, the "from" object of a FeedModel, with its name, picture and id.
 */
package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FromModel {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("picture")
    private PictureModel picture;

    @SerializedName("id")
    private String id;

    /**
     * The constructor leaves id null; only Gson fills it, from the "id" key.
     */
    public FromModel(String name, PictureModel picture) {
        this.name = name;
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PictureModel getPicture() {
        return picture;
    }

    public void setPicture(PictureModel picture) {
        this.picture = picture;
    }
}
