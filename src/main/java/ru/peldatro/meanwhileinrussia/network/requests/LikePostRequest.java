/*
 * Likes a post by id. The result is true only when the server answers 204, so any other status
 * reads as a failed like.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

public class LikePostRequest extends BaseRequest<Boolean> {

    private String postId;

    public LikePostRequest(String postId) {
        super(Boolean.class);
        this.postId = postId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Response response = getService().likePost(getToken(), postId);
        return (response.getStatus() == 204);
    }
}
