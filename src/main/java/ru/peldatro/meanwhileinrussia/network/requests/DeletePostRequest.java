/*
 * Deletes a post by id with the stored token; true means the server answered 204, and any other
 * status yields false.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

public class DeletePostRequest extends BaseRequest<Boolean> {

    private String postId;

    public DeletePostRequest(String postId) {
        super(Boolean.class);
        this.postId = postId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Response response = getService().deletePost(getToken(), postId);
        return response.getStatus() == 204;
    }
}
