/*
 * Retrofit declaration of the app's REST endpoints, resolved relative to the server URL that the
 * spice service supplies. The path constants are joined into the annotations at compile time. Most
 * calls carry the session token in an Authorization header, but the phone login calls send none.
 * Methods that return a value run synchronously and raise RetrofitError on failure; registerGcm
 * alone takes a Callback and runs asynchronously.
 */
package ru.peldatro.meanwhileinrussia.network;

import android.support.annotation.Nullable;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

import ru.peldatro.meanwhileinrussia.models.NearTarget;
import ru.peldatro.meanwhileinrussia.models.map_posts.MapPosts;
import ru.peldatro.meanwhileinrussia.models.posts.DetailedPost;
import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;
import ru.peldatro.meanwhileinrussia.models.posts.Stream;
import ru.peldatro.meanwhileinrussia.models.stickers.Stickers;
import ru.peldatro.meanwhileinrussia.models.user.User;

public interface RequestManagerInterface {

    String USER_URL = "/user";
    String AUTH_URL = "/auth";
    String MAP_URL = "/map";
    String POST_DATA_URL = "/post";
    String NEAR_POSTS_URL = "/map/post_near";
    String COMMENT_COMPLAIN_URL = "/comment/complain";
    String SEND_POST_PUSH_URL = "/push/send/android";
    String PROFILE_FEED_URL = "/user/lenta";
    String GET_POST_COMMENTS_URL = "/comment";
    String PUBLISH_POST_COMMENT_URL = "/comment/add";
    String SEND_PHONE_NUMBER_URL = "/auth/telephone/get_code";
    String SEND_SMS_CODE_URL = "/auth/telephone/change_code";
    String PHONE_LOGIN_URL = "/auth/telephone";
    String LIKE_DISLIKE_POST_URL = "/like";
    String ACTIVITY_FEED_URL = "/user/who_put_like_and_comment";
    String EXPLORE_MAP_URL = "/map/posts";
    String START_RECEIVE_COMMENTS_NOTIFICATIONS_URL = "/user/subscribe/comments";
    String STOP_RECEIVE_COMMENTS_NOTIFICATIONS_URL = "/user/unsubscribe/comments";
    String NEAR_TARGET = "/point/target";
    String GET_STICKERS_URL = "/stickers";
    String ADD_STICKER_TO_CHAT = "/comment/add/sticker";
    String REGISTER_GCM_URL = "/user/subscribe/push/gcm";
    String UNREGISTER_GCM_URL = "/user/unsubscribe/push/gcm";
    /**
     * Built from USER_URL, so it resolves to /user/set_cordinate, and the path is sent exactly as
     * spelled.
     */
    String SAVE_USER_LOCATION_URL = USER_URL + "/set_cordinate";
    String GET_STREAM_URL = "/post/stream";
    String SET_COMMENTS_IN_POST_AS_READ_URL = "/comment/last_visited";

    /**
     * Synchronous call: the token goes in the header and the parsed User is returned directly.
     */
    @GET(AUTH_URL)
    User authorization(@Header("Authorization") String token);

    /**
     * Sends gcm_id as a form field; the outcome arrives through the callback rather than as a
     * return value.
     */
    @FormUrlEncoded
    @POST(REGISTER_GCM_URL)
    void registerGcm(@Header("Authorization") String token, @Field("gcm_id") String gcmId, Callback<Void> callback);

    /**
     * No body is sent, and the raw Response is returned for the caller to inspect.
     */
    @DELETE(UNREGISTER_GCM_URL)
    Response unregisterGcm(@Header("Authorization") String token);

    /**
     * The size string is placed straight into the path; for example, "small" requests
     * /stickers/small.
     */
    @GET(GET_STICKERS_URL + "/{sticker_image_size}")
    Stickers getStickers(@Header("Authorization") String token,
                         @Path("sticker_image_size") String stickerImageSize);

    /**
     * Adds the chosen sticker, identified by its set id and sticker id as found in a StickersSet,
     * to a post's comments.
     */
    @FormUrlEncoded
    @POST(ADD_STICKER_TO_CHAT)
    Response addStickerToChat(@Header("Authorization") String token,
                              @Field("post_id") String postId,
                              @Field("stickers_set_id") int stickersSetId,
                              @Field("sticker_id") int stickerId);

    /**
     * Because the return type is Void, the response body is discarded; failures still surface as
     * RetrofitError.
     */
    @FormUrlEncoded
    @PUT(SAVE_USER_LOCATION_URL)
    Void saveUserLocation(@Header("Authorization") String token,
                          @Field("lat") double lat,
                          @Field("lng") double lng);

    /**
     * The page number is appended to the literal "page" prefix, so page 3 requests
     * /user/who_put_like_and_comment/page3.
     */
    @GET(ACTIVITY_FEED_URL + "/page{page_number}")
    Response getActivityFeed(@Header("Authorization") String token,
                             @Path("page_number") int pageNumber);

    /**
     * Follows the same pattern with an id prefix: id 42 yields /user/id42.
     */
    @GET(USER_URL + "/id{id}")
    User getUserInfo(@Header("Authorization") String token,
                     @Path("id") String id);

    @FormUrlEncoded
    @POST(COMMENT_COMPLAIN_URL)
    Response commentComplain(@Header("Authorization") String token,
                             @Field("comment_id") String comment_id);

    /**
     * A like sends post_id as a form field, while dislikePost below removes it with DELETE, with
     * the id in the path.
     */
    @FormUrlEncoded
    @POST(LIKE_DISLIKE_POST_URL)
    Response likePost(@Header("Authorization") String token, @Field("post_id") String postId);

    @DELETE(LIKE_DISLIKE_POST_URL + "/{post_id}")
    Response dislikePost(@Header("Authorization") String token, @Path("post_id") String postId);

    /**
     * Combines a path id with a form field; the payload string is sent unchanged.
     */
    @FormUrlEncoded
    @POST(SEND_POST_PUSH_URL + "/{post_id}")
    Response sendPostPush(@Header("Authorization") String token,
                          @Path("post_id") String postId,
                          @Field("google_json_payment") String googleJsonPayment);

    /**
     * Each map entry becomes a query parameter named by its key, appended after the page and
     * image-size path segments.
     */
    @GET(NEAR_POSTS_URL + "/{near_post_page_number}/{near_post_image_size}")
    Response getNearPosts(@Header("Authorization") String token,
                          @Path("near_post_page_number") int nearPostPageNumber,
                          @Path("near_post_image_size") String nearPostImageSize,
                          @QueryMap Map<String, Double> mapParams);

    /**
     * Multipart upload: the image file goes in the img part, and each entry of the raw map becomes
     * a part of its own.
     */
    @Multipart
    @POST(POST_DATA_URL)
    PreviewPost addPost(@Header("Authorization") String token,
                        @Part("img") TypedFile file,
                        @PartMap Map parts);

    @DELETE(POST_DATA_URL + "/{post_id}")
    Response deletePost(@Header("Authorization") String token,
                        @Path("post_id") String postId);

    @Multipart
    @POST(PUBLISH_POST_COMMENT_URL)
    Response publishComment(@Header("Authorization") String token,
                            @Part("image") @Nullable TypedFile file,
                            @PartMap @Nullable Map parts);

    @GET(POST_DATA_URL + "/{post_id}/{image_size}")
    DetailedPost getPost(@Header("Authorization") String token,
                         @Path("post_id") String postId,
                         @Path("image_size") String postImageSize);

    @GET(GET_POST_COMMENTS_URL + "/{post_id}")
    Response getComments(@Header("Authorization") String token,
                         @Path("post_id") String postId);

    @GET(EXPLORE_MAP_URL)
    MapPosts exploreMap(@Header("Authorization") String token,
                        @QueryMap Map<String, String> mapBounds);

    /**
     * Sends no Authorization header; the code and the number are both path segments, and the User
     * is parsed from the reply to this POST.
     */
    @POST(PHONE_LOGIN_URL + "/change_code/{sms_code}/{number}")
    User sendSmsCode(@Path("sms_code") String smsCode, @Path("number") String phoneNumber);

    /**
     * Starts phone login; the number travels as the telephone query parameter, without a token.
     */
    @GET(SEND_PHONE_NUMBER_URL)
    Response sendPhoneNumber(@Query("telephone") String phoneNumber);

    /**
     * Takes three path values in order, page number, page_count and image size; for example, 2, 20
     * and "big" give /post/stream/2/20/big.
     */
    @GET(GET_STREAM_URL + "/{stream_page_number}/{page_count}/{stream_image_size}")
    Stream getStream(@Header("Authorization") String token,
                     @Path("stream_page_number") int streamPageNumber,
                     @Path("page_count") int page_count,
                     @Path("stream_image_size") String streamImageSize);

    @FormUrlEncoded
    @POST(SET_COMMENTS_IN_POST_AS_READ_URL)
    Void setCommentsInPostRead(@Header("Authorization") String token,
                               @Field("post_id") String postId);

    @FormUrlEncoded
    @POST(START_RECEIVE_COMMENTS_NOTIFICATIONS_URL)
    Response subscribeComments(@Header("Authorization") String token,
                               @Field("post_id") String postId);

    /**
     * Each value is sent as a form field; lat and lng are boxed Doubles, so callers can pass null
     * for them.
     */
    @FormUrlEncoded
    @PUT(POST_DATA_URL + "/{post_id}")
    Response updatePost(@Header("Authorization") String token,
                        @Path("post_id") String postId,
                        @Field("description") String description,
                        @Field("address") String address,
                        @Field("lat") Double lat,
                        @Field("lng") Double lng);

    /**
     * The trailing slash makes the request path /point/target/, and the query map is appended
     * after it.
     */
    @GET(NEAR_TARGET + "/")
    NearTarget getNearTarget(@Header("Authorization") String token, @QueryMap Map<String, String> mapParams);

    @DELETE(STOP_RECEIVE_COMMENTS_NOTIFICATIONS_URL + "/{post_id}")
    Response unsubscribeComments(@Header("Authorization") String token,
                                  @Path("post_id") String postId);

    /**
     * The user id follows the id prefix and the offset is its own segment: user 7 at offset 20
     * yields /user/lenta/id7/20.
     */
    @GET(PROFILE_FEED_URL + "/id{user_id}/{offset}")
    Response getProfileFeed(@Header("Authorization") String token,
                            @Path("user_id") String userId,
                            @Path("offset") int offset);

    /**
     * Multipart profile update: the avatar part is annotated nullable, and the remaining fields
     * come from the raw map.
     */
    @Multipart
    @POST(USER_URL)
    Response saveUserInfo(@Header("Authorization") String token,
                          @Part("avatar") @Nullable TypedFile file,
                          @PartMap Map parts);
}
