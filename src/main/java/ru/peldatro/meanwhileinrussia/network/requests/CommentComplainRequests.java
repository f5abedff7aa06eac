/*
 * Files a complaint against one comment by id. The result is true only for a 204 reply and false
 * for any other status; call errors propagate to the caller.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

public class CommentComplainRequests extends BaseRequest<Boolean> {

    private String commentId;

    public CommentComplainRequests(String commentId) {
        super(Boolean.class);
        this.commentId = commentId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Response response = getService().commentComplain(getToken(), commentId);
        return response.getStatus() == 204;
    }
}
