/*
 * Holds one attachment as Gson reads it from JSON: the "media" object as a MediaModel and the
 * "type" string.
 */
package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.SerializedName;

public class AttachmentModel {
    @SerializedName("media")
    private MediaModel media;

    @SerializedName("type")
    private String type;

    public MediaModel getMedia() {
        return media;
    }

    public void setMedia(MediaModel media) {
        this.media = media;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gson does not call this constructor when parsing; it is for building instances in code.
     */
    public AttachmentModel(MediaModel media, String type) {
        this.media = media;
        this.type = type;
    }


}
