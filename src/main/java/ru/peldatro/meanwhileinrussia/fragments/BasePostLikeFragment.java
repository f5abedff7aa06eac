/*
 * Gives subclasses two helpers that send a like or dislike request for a post id through the base
 * fragment's spice manager. The like request reports a Boolean and the dislike request reports no
 * value.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import com.octo.android.robospice.request.listener.RequestListener;

import ru.peldatro.meanwhileinrussia.network.requests.DislikePostRequest;
import ru.peldatro.meanwhileinrussia.network.requests.LikePostRequest;

public class BasePostLikeFragment extends BaseFragment
{
    protected void setPostLiked(String imageId, RequestListener<Boolean> listener)
    {
        getSpiceManager().execute(new LikePostRequest(imageId), listener);
    }

    protected void setPostDisliked(String imageId, RequestListener<Void> listener)
    {
        getSpiceManager().execute(new DislikePostRequest(imageId), listener);
    }
}
