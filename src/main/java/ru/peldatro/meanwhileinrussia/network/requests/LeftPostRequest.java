/*
 * Marks the comments of a post as read on the server. The reply is ignored and null returned, so
 * only exceptions report failure.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

public class LeftPostRequest extends BaseRequest<Void> {

    private String postId;

    public LeftPostRequest(String postId) {
        super(Void.class);
        this.postId = postId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().setCommentsInPostRead(getToken(), postId);
        return null;
    }
}
