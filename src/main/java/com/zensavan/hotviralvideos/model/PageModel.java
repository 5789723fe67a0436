/*
 * Describes one page and is read two ways. Gson maps the getPages response by the SerializedName
 * keys such as "id" and "name". Firebase's getValue maps database children by the bean properties,
 * such as page_id and page_name. The class declares no constructor, so both libraries can use the
 * implicit no-argument one.
 */
package com.zensavan.hotviralvideos.model;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PageModel {

    @SerializedName("id")
    private String page_id;

    @SerializedName("name")
    private String page_name;

    @SerializedName("description")
    private String page_description;

    @SerializedName("picture")
    private PictureModel picture;

    @SerializedName("about")
    private String about;

    /**
     * Kept as a string; Gson reads a JSON number here as its text.
     */
    @SerializedName("fan_count")
    private String fan_count;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getFan_count() {
        return fan_count;
    }

    public void setFan_count(String fan_count) {
        this.fan_count = fan_count;
    }

    public String getPage_description() {
        return page_description;
    }

    public void setPage_description(String page_description) {
        this.page_description = page_description;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public PictureModel getPicture() {
        return picture;
    }

    public void setPicture(PictureModel picture) {
        this.picture = picture;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("page_name", page_name);
        result.put("page_id", page_id);
        result.put("description", page_description);
        result.put("picture", picture);
        result.put("fan_count", fan_count);

        return result;
    }

}
