/*
 * Turns comment notifications for a post on or off: isStopReceive true unsubscribes and false
 * subscribes. Either call counts as successful only on a 204 reply.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

public class ReceiveCommentsNotificationsRequest extends BaseRequest<Boolean> {

    /**
     * True means stop receiving, so the flag reads the opposite way to a subscribe switch.
     */
    private boolean isStopReceive;
    private String postId;

    public ReceiveCommentsNotificationsRequest(boolean isStopReceive, String postId) {
        super(Boolean.class);
        this.isStopReceive = isStopReceive;
        this.postId = postId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Response response;
        if (isStopReceive) {
            // Unsubscribing from comments feed
            response = getService().unsubscribeComments(getToken(), postId);
        } else {
            // Subscribing to comments feed
            response = getService().subscribeComments(getToken(), postId);
        }
        return response.getStatus() == 204;
    }
}
