package ru.peldatro.meanwhileinrussia.listeners;

import com.octo.android.robospice.request.listener.RequestListener;

import ru.peldatro.meanwhileinrussia.models.NearTarget;

/**
 * Actions on the near posts' cards.
 */
public interface NearPostListener {

    void onPostLiked(String postId, RequestListener<Boolean> listener);

    void onPostDisliked(String postId, RequestListener<Void> listener);

    void onCardClick(String postId);

    void onTargetCardClick(NearTarget target);
}
