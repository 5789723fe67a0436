package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "media" object of an attachment: its "image".
 */
public class MediaModel {

    @SerializedName("image")
    private ImageModel image;

    public MediaModel(ImageModel image) {
        this.image = image;
    }

    public ImageModel getImage() {
        return image;
    }
}
