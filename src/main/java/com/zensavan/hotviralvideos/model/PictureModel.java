package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps the "data" object of a picture field, which holds the picture's url. The no-argument
 * constructor and setter let the database fill it as a bean.
 */
public class PictureModel {

    @SerializedName("data")
    private DataModel data;

    public PictureModel() {
    }

    public DataModel getData() {
        return data;
    }

    public void setData(DataModel data) {
        this.data = data;
    }
}
