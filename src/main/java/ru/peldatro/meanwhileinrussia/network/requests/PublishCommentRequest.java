/*
 * Publishes a comment on a post and returns the raw Retrofit Response. The text, an image and the
 * id of the user being answered are each optional.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import android.support.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PublishCommentRequest extends BaseRequest<Response> {

    private String postId;
    private String message;
    private String answeredToUserId;
    private String attachedImage;

    public PublishCommentRequest(String postId, @Nullable String message,
                                 @Nullable String attachedImage, @Nullable String answeredToUserId) {
        super(Response.class);
        this.postId = postId;
        this.message = message;
        this.attachedImage = attachedImage;
        this.answeredToUserId = answeredToUserId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // Without an attached image, the multipart photo part is passed to the service as null.
        TypedFile photoTypedFile = null;
        if (attachedImage != null) {
            File imageFile = new File(attachedImage);
            photoTypedFile = new TypedFile("image/*", imageFile);
        }
        // post_id is always sent, while comment and user_id_answer are added only when non-null,
        // so an image-only comment sends no comment field.
        Map<String, String> map = new HashMap<>(3);
        map.put("post_id", postId);
        if (message != null) {
            map.put("comment", message);
        }
        if (answeredToUserId != null) {
            map.put("user_id_answer", answeredToUserId);
        }

        return getService().publishComment(getToken(), photoTypedFile, map);
    }
}
