package com.zensavan.hotviralvideos.network;

import b.ac;

import com.zensavan.hotviralvideos.model.CommentsModel;
import com.zensavan.hotviralvideos.model.PageModel;
import com.zensavan.hotviralvideos.model.ReplyModel;
import com.zensavan.hotviralvideos.model.ResponseModel;
import com.zensavan.hotviralvideos.model.reactions.ReactionsModel;

import d.c.f;
import d.c.k;
import d.c.s;
import d.c.t;

import java.util.Map;

/**
 * Requests shared by all three services from ApiClient. The same path resolves against whichever
 * base URL the service was built with.
 */
public interface ApiService {

    /**
     * pageIds is a comma-separated list sent as "ids". The result is keyed by page ID, which lets
     * PageFragment look each page up by ID.
     */
    @f(a = "v2.8")
    e.b_2<Map<String, PageModel>> getPages(@t(a = "ids") String pageIds,
                                           @t(a = "fields") String fields,
                                           @t(a = "access_token") String accessToken);

    /**
     * The paging token and until value go out as two separate parameters, "__paging_token" and
     * "until".
     */
    @f(a = "{page_id}/posts")
    e.b_2<ResponseModel> getPagePosts(@s(a = "page_id") String pageId,
                                      @t(a = "fields") String fields,
                                      @t(a = "access_token") String accessToken,
                                      @t(a = "limit") String limit,
                                      @t(a = "__paging_token") String nextPageToken,
                                      @t(a = "until") String until);

    /**
     * getComments, getReplies and getOrderedComments use the same "{object_id}/comments" path.
     * They differ only in the model parsed and, for getOrderedComments, the extra "order"
     * parameter.
     */
    @f(a = "{object_id}/comments")
    e.b_2<CommentsModel> getComments(@s(a = "object_id") String postId,
                                     @t(a = "fields") String fields,
                                     @t(a = "access_token") String accessToken,
                                     @t(a = "limit") String limit,
                                     @t(a = "after") String nextPageToken);

    @f(a = "{object_id}/comments")
    e.b_2<ReplyModel> getReplies(@s(a = "object_id") String commentId,
                                 @t(a = "fields") String fields,
                                 @t(a = "access_token") String accessToken,
                                 @t(a = "limit") String limit,
                                 @t(a = "after") String nextPageToken);

    @f(a = "{object_id}/comments")
    e.b_2<CommentsModel> getOrderedComments(@s(a = "object_id") String objectId,
                                            @t(a = "fields") String fields,
                                            @t(a = "access_token") String accessToken,
                                            @t(a = "limit") String limit,
                                            @t(a = "after") String nextPageToken,
                                            @t(a = "order") String order);

    @f(a = "{object_id}")
    e.b_2<ReactionsModel> getReactions(@s(a = "object_id") String objectId,
                                       @t(a = "fields") String fields,
                                       @t(a = "access_token") String accessToken);

    /**
     * Only this request sends a fixed "User-Agent: Chrome" header. Both path parts are required.
     */
    @f(a = "/{ownerId}/videos/{videoId}")
    @k(a = "User-Agent: Chrome")
    d.b_2<ac> getVideoPage(@s(a = "ownerId") String ownerId,
                           @s(a = "videoId") String videoId);

}
