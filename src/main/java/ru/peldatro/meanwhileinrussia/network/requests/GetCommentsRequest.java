/*
 * Loads the comments of a post, turning a 204 reply into an empty Comments object and a 200 reply
 * into a Gson-parsed body.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;

import ru.peldatro.meanwhileinrussia.models.comments.Comments;

public class GetCommentsRequest extends BaseRequest<Comments> {

    private String postId;

    public GetCommentsRequest(String postId) {
        super(Comments.class);
        this.postId = postId;
    }

    @Override
    public Comments loadDataFromNetwork() throws Exception {
        Comments result = null;
        Response response = getService().getComments(getToken(), postId);
        // Other statuses and read or parse errors are swallowed and leave result null, which keeps
        // a failure distinct from a post without comments.
        switch (response.getStatus()) {
            case 204:
                result = new Comments();
                break;
            case 200:
                try {
                    String json = IOUtils.toString(response.getBody().in());
                    result = new Gson().fromJson(json, Comments.class);
                    break;
                } catch (Exception ignored) {
                    break;
                }
        }
        return result;
    }
}
