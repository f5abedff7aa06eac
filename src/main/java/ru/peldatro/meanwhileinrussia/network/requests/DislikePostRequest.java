/*
 * Sends a dislike for a post by id. The reply is discarded and null returned, so only an exception
 * signals failure.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

public class DislikePostRequest extends BaseRequest<Void> {

    private String postId;

    public DislikePostRequest(String postId) {
        super(Void.class);
        this.postId = postId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().dislikePost(getToken(), postId);
        return null;
    }
}
