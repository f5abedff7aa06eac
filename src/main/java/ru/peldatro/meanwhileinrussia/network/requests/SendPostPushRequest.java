/*
 * Sends a push for a post, forwarding the given JSON string unchanged along with the post id and
 * token. The result is true only on a 204 reply.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

public class SendPostPushRequest extends BaseRequest<Boolean> {

    private String postId;
    private String googleJsonResponse;

    public SendPostPushRequest(String postId, String googleJsonResponse) {
        super(Boolean.class);
        this.postId = postId;
        this.googleJsonResponse = googleJsonResponse;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Response response = getService().sendPostPush(getToken(), postId, googleJsonResponse);
        return (response.getStatus() == 204);
    }
}
