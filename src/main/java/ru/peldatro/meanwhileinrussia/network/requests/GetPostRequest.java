/*
 * Fetches the detailed view of one post by id, asking for images in the size that
 * Utils.getImageSize picks, and returns the service result unchanged.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import ru.peldatro.meanwhileinrussia.models.posts.DetailedPost;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class GetPostRequest extends BaseRequest<DetailedPost> {

    private String postId;

    public GetPostRequest(String postId) {
        super(DetailedPost.class);
        this.postId = postId;
    }

    @Override
    public DetailedPost loadDataFromNetwork() throws Exception {
        String imageSize = Utils.getImageSize();
        return getService().getPost(getToken(), postId, imageSize);
    }
}
