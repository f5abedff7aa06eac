/*
 * Asks the service to add one sticker, chosen by set id and sticker id, to the chat of a post.
 * Success is reported only when the server answers 204 No Content; any other status gives false,
 * and exceptions thrown by the call propagate.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

public class AddStickerToChatRequest extends BaseRequest<Boolean> {

    private String postId;
    private int stickersSetId;
    private int stickerId;

    public AddStickerToChatRequest(String postId, int stickersSetId, int stickerId) {
        super(Boolean.class);
        this.postId = postId;
        this.stickersSetId = stickersSetId;
        this.stickerId = stickerId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Response response = getService().addStickerToChat(getToken(), postId, stickersSetId, stickerId);
        return response.getStatus() == 204;
    }
}
