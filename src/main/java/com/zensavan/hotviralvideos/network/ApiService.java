/*
 * Declares the HTTP endpoints that Retrofit turns into calls; paths are relative to the base URL
 * of the ApiClient service that is used. Every method except getVideoPage returns an RxJava
 * Observable, adapted by RxJavaCallAdapterFactory, whose body Gson converts into the named model;
 * getVideoPage returns a raw Call. Retrofit leaves out any @Query whose argument is null, so
 * optional tokens and limits can be passed as null.
 */
package com.zensavan.hotviralvideos.network;

import okhttp3.ResponseBody;

import com.zensavan.hotviralvideos.model.CommentsModel;
import com.zensavan.hotviralvideos.model.PageModel;
import com.zensavan.hotviralvideos.model.ReplyModel;
import com.zensavan.hotviralvideos.model.ResponseModel;
import com.zensavan.hotviralvideos.model.reactions.ReactionsModel;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

import java.util.Map;

import rx.Observable;

public interface ApiService {

    /**
     * ids is a comma-separated list such as "111,222"; loadPages reads the reply as a map keyed by
     * page ID.
     */
    @GET("v2.8")
    Observable<Map<String, PageModel>> getPages(@Query("ids") String pageIds,
                                           @Query("fields") String fields,
                                           @Query("access_token") String accessToken);

    /**
     * page_id fills the path segment and must not be null; nextPageToken and until are sent only
     * when they are non-null.
     */
    @GET("{page_id}/posts")
    Observable<ResponseModel> getPagePosts(@Path("page_id") String pageId,
                                      @Query("fields") String fields,
                                      @Query("access_token") String accessToken,
                                      @Query("limit") String limit,
                                      @Query("__paging_token") String nextPageToken,
                                      @Query("until") String until);

    /**
     * getComments, getReplies and getOrderedComments hit the same path; they differ only in the
     * model Gson fills and in the extra order query.
     */
    @GET("{object_id}/comments")
    Observable<CommentsModel> getComments(@Path("object_id") String postId,
                                     @Query("fields") String fields,
                                     @Query("access_token") String accessToken,
                                     @Query("limit") String limit,
                                     @Query("after") String nextPageToken);

    @GET("{object_id}/comments")
    Observable<ReplyModel> getReplies(@Path("object_id") String commentId,
                                 @Query("fields") String fields,
                                 @Query("access_token") String accessToken,
                                 @Query("limit") String limit,
                                 @Query("after") String nextPageToken);

    @GET("{object_id}/comments")
    Observable<CommentsModel> getOrderedComments(@Path("object_id") String objectId,
                                            @Query("fields") String fields,
                                            @Query("access_token") String accessToken,
                                            @Query("limit") String limit,
                                            @Query("after") String nextPageToken,
                                            @Query("order") String order);

    /**
     * Fetches the requested fields of an object and reads the reply into ReactionsModel.
     */
    @GET("{object_id}")
    Observable<ReactionsModel> getReactions(@Path("object_id") String objectId,
                                       @Query("fields") String fields,
                                       @Query("access_token") String accessToken);

    /**
     * The leading "/" makes this path absolute, so Retrofit resolves it from the host root and
     * drops any path in the base URL. The fixed User-Agent header is sent with every call. The
     * Call is not adapted, so the caller must execute or enqueue it and read the raw body.
     */
    @GET("/{ownerId}/videos/{videoId}")
    @Headers("User-Agent: Chrome")
    Call<ResponseBody> getVideoPage(@Path("ownerId") String ownerId,
                           @Path("videoId") String videoId);

}
