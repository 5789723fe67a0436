/*
 * Holds one post as Gson reads it from the "data" array of a ResponseModel returned by
 * ApiService.getPagePosts. Each field takes the JSON key named in its SerializedName. The
 * ApiClient services use a default Gson, so @Expose changes nothing, and from, likes and link are
 * read as well. Gson builds instances without running the constructor, so keys missing from the
 * JSON leave their fields null.
 */
package com.zensavan.hotviralvideos.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedModel {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("from")
    private FromModel from;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("full_picture")
    @Expose
    private String full_picture;
    /**
     * The raw timestamp text; nothing in this class parses it.
     */
    @SerializedName("created_time")
    @Expose
    private String created_time;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("parent_id")
    @Expose
    private String parent_id;
    @SerializedName("likes")
    private LikesModel likes;
    @SerializedName("link")
    private String link;
    /**
     * Has no SerializedName, so Gson fills it only from a "feedType" key; the constructor leaves
     * it at 0 until setFeedType is called.
     */
    private int feedType;

    /**
     * Argument order differs from field order: id and parent_id come before created_time, and
     * feedType is not set.
     */
    public FeedModel(String name, String source, FromModel from, String message, String full_picture, String id, String parent_id, String created_time, LikesModel likes, String link) {
        this.name = name;
        this.source = source;
        this.from = from;
        this.message = message;
        this.full_picture = full_picture;
        this.id = id;
        this.parent_id = parent_id;
        this.created_time = created_time;
        this.likes = likes;
        this.link = link;
    }

    public String getCreated_time() {
        return created_time;
    }

    public int getFeedType() {
        return feedType;
    }

    public FromModel getFrom() {
        return from;
    }

    public String getFull_picture() {
        return full_picture;
    }

    public String getId() {
        return id;
    }

    public LikesModel getLikes() {
        return likes;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getSource() {
        return source;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setFrom(FromModel from) {
        this.from = from;
    }

    public void setFull_picture(String full_picture) {
        this.full_picture = full_picture;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLikes(LikesModel likes) {
        this.likes = likes;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
