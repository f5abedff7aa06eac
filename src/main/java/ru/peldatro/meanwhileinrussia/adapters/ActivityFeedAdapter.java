/*
 * Shows a feed of like and comment events in a RecyclerView, where the like kind and the comment
 * kind each get their own row layout. The element's FeedType ordinal picks the view type,
 * onCreateViewHolder inflates and styles that row once, and onBindViewHolder fills it with text
 * and Picasso images. Clicks go through view tags: the row root carries the element, the post
 * image carries the post id and the avatar carries the user id. Small listener classes read those
 * tags back and call the ActivityFeedListener. The list grows through appendDataPortion and is
 * emptied by clearItems, and both redraw every row.
 */
package ru.peldatro.meanwhileinrussia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.listeners.ActivityFeedListener;
import ru.peldatro.meanwhileinrussia.models.activity_feed.ActivityFeedElement;
import ru.peldatro.meanwhileinrussia.models.comments.Comment;
import ru.peldatro.meanwhileinrussia.utils.CircleTransformation;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.widgets.SelectableImageView;

public class ActivityFeedAdapter extends RecyclerView.Adapter<ActivityFeedAdapter.BaseFeedViewHolder> {

    /**
     * Used for Picasso loads, resources and strings, and is kept for the adapter's whole life.
     */
    private Context mContext;
    /**
     * Backing list, which starts empty; its order is the display order and positions index
     * straight into it.
     */
    private List<ActivityFeedElement> mList;
    /**
     * Receives every click callback raised by the three listener classes below.
     */
    private ActivityFeedListener mActivityFeedListener;

    public ActivityFeedAdapter(Context context, ActivityFeedListener activityFeedListener) {
        mContext = context;
        mActivityFeedListener = activityFeedListener;
        mList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public ActivityFeedElement getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        ActivityFeedElement element = getItem(position);
        ActivityFeedElement.FeedType type = element.getType();
        // The ordinal is the view type number, and onCreateViewHolder compares against the same
        // ordinals, so both sides stay consistent even if the FeedType constants are reordered.
        return type.ordinal();
    }

    @Override
    public void onBindViewHolder(BaseFeedViewHolder holder, int position) {

        ActivityFeedElement element = mList.get(position);
        // A null element leaves the holder exactly as it was bound before.
        if (element != null) {
            String postId = element.getPostId();
            String postImg = element.getPostImageUrl();
            String authorImg = element.getUser().getAvatarUrl();
            String authorName = element.getUser().getName();
            String date = element.getDate();

            // The holder class matches what onCreateViewHolder built for this position's view
            // type, so instanceof selects the binding branch.
            if (holder instanceof LikeViewHolder) {
                LikeViewHolder likeViewHolder = (LikeViewHolder) holder;

                likeViewHolder.userNameTextView.setText(authorName);
                likeViewHolder.dateTextView.setText(date);

                Drawable drawable = mContext.getResources().getDrawable(R.drawable.selector_circle_avatar);

                // AuthorAvatarClickListener reads the user id back from this tag; rebinding
                // overwrites it, so a recycled row never reports the previous element's user.
                likeViewHolder.userImageView.setTag(element.getUser().getId());
                likeViewHolder.userImageView.setTouchFeedbackDrawable(drawable);
                likeViewHolder.userImageView.setOnClickListener(new AuthorAvatarClickListener());

                likeViewHolder.postImageView.setTag(postId);
                likeViewHolder.postImageView.setOnClickListener(new PostImageClickListener());

                // The post image loads with no placeholder, while the avatar below uses the
                // default photo both while loading and on failure, then crops it to a circle.
                Picasso.with(mContext)
                        .load(postImg)
                        .into(likeViewHolder.postImageView);

                Picasso.with(mContext)
                        .load(authorImg)
                        .placeholder(R.drawable.user_default_photo)
                        .error(R.drawable.user_default_photo)
                        .transform(new CircleTransformation())
                        .into(likeViewHolder.userImageView);

                // FeedItemClickListener reads the element back from this tag.
                likeViewHolder.rootView.setTag(element);
                likeViewHolder.rootView.setOnClickListener(new FeedItemClickListener());

            } else if (holder instanceof FeedCommentViewHolder) {
                FeedCommentViewHolder feedCommentViewHolder = (FeedCommentViewHolder) holder;

                // This is the same element fetched above, so it must be a comment-type element
                // with a non-null comment.
                Comment commentElement = getItem(position).getComment();

                feedCommentViewHolder.userNameTextView.setText(authorName);
                feedCommentViewHolder.dateTextView.setText(date);

                String commentStr = commentElement.getCommentText();

                // An answer is prefixed with the answered name and a comma, and only the name is
                // colored. For example, a five-character name gives a span over indexes 0 to 4,
                // and the ", " and the comment stay in the default color.
                if (commentElement.isAnswer()) {

                    String answeredToText = commentElement.getAnsweredName();

                    Spannable spannableText = new SpannableString(answeredToText + ", " + commentStr);
                    spannableText.setSpan(
                            new ForegroundColorSpan(
                                    mContext.getResources().getColor(R.color.post_view_location_place)),
                            0,
                            answeredToText.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );

                    // Visibility is set in every branch because holders are recycled and an
                    // earlier bind may have hidden this view. An answer is always shown, because
                    // the name alone is still text.
                    feedCommentViewHolder.commentTextView.setVisibility(View.VISIBLE);
                    feedCommentViewHolder.commentTextView.setText(spannableText);
                } else {
                    if (!commentStr.isEmpty()) {
                        feedCommentViewHolder.commentTextView.setVisibility(View.VISIBLE);
                        feedCommentViewHolder.commentTextView.setText(commentStr);
                    } else {
                        // A plain comment with empty text hides the view rather than leaving a
                        // blank line.
                        feedCommentViewHolder.commentTextView.setVisibility(View.GONE);
                    }
                }

                feedCommentViewHolder.postImageView.setTag(postId);
                feedCommentViewHolder.postImageView.setOnClickListener(new PostImageClickListener());

                Picasso.with(mContext)
                        .load(postImg)
                        .into(feedCommentViewHolder.postImageView);

                // If both flags are true, the photo label wins, because it overwrites the sticker
                // default on the next lines.
                boolean isCommentHasAttachment = commentElement.isImageAttachment() || commentElement.isSticker();

                if (isCommentHasAttachment) {
                    feedCommentViewHolder.attachmentTextView.setVisibility(View.VISIBLE);

                    String attachmentText = mContext.getString(R.string.activity_feed_sticker_attachment_text);
                    if (commentElement.isImageAttachment()) {
                        attachmentText = mContext.getString(R.string.activity_feed_photo_attachment_text);
                    }

                    feedCommentViewHolder.attachmentTextView.setText(attachmentText);
                } else {
                    feedCommentViewHolder.attachmentTextView.setVisibility(View.GONE);
                }

                // A count of zero hides the badge. For example, 42 shows "42" and 100 shows the
                // infinity symbol string, because anything above 99 is replaced.
                int commentsCount = commentElement.getNewCommentsCount();
                if (commentsCount != 0) {
                    String commentsCountStr = String.valueOf(commentsCount);
                    if (commentsCount > 99) {
                        commentsCountStr = mContext.getString(R.string.infinity_symbol);
                    }

                    feedCommentViewHolder.newCommentsCountTextView.setVisibility(View.VISIBLE);
                    feedCommentViewHolder.newCommentsCountTextView.setText(commentsCountStr);

                } else {
                    feedCommentViewHolder.newCommentsCountTextView.setVisibility(View.GONE);
                }

                feedCommentViewHolder.rootView.setTag(element);
                feedCommentViewHolder.rootView.setOnClickListener(new FeedItemClickListener());
            }
        }
    }

    @Override
    public BaseFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than like or comment.
        BaseFeedViewHolder holder = null;

        // Fonts are set here rather than in onBindViewHolder because they never change per item,
        // so each new holder is styled only once.
        final Typeface robotoBold = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_BOLD);
        final Typeface robotoRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);

        if (viewType == ActivityFeedElement.FeedType.like.ordinal()) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_like, parent, false);
            holder = new LikeViewHolder(v);

            // These lookups repeat the ones in the holder constructor and are used only to apply
            // fonts.
            TextView userNameTextView = (TextView) v.findViewById(R.id.item_feed_like_user_name_text_view);
            TextView dateTextView = (TextView) v.findViewById(R.id.item_feed_like_date_text_view);
            TextView likeTextView = (TextView) v.findViewById(R.id.item_feed_like_placeholder_text_view);

            //  Set fonts
            userNameTextView.setTypeface(robotoBold);
            dateTextView.setTypeface(robotoRegular);
            likeTextView.setTypeface(robotoRegular);

        } else if (viewType == ActivityFeedElement.FeedType.comment.ordinal()) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_comment, parent, false);
            holder = new FeedCommentViewHolder(v);

            TextView usernameTextView = (TextView) v.findViewById(R.id.item_feed_comment_user_name_text_view);
            TextView dateTextView = (TextView) v.findViewById(R.id.item_feed_comment_date_text_view);
            TextView commentTextView = (TextView) v.findViewById(R.id.item_feed_comment_text_view);
            TextView newCommentsCountTextView = (TextView) v.findViewById(R.id.item_feed_comment_new_count_image_view);
            TextView attachmentTextView = (TextView) v.findViewById(R.id.item_feed_comment_attachment_text_view);

            //  Set fonts
            usernameTextView.setTypeface(robotoBold);
            dateTextView.setTypeface(robotoRegular);
            commentTextView.setTypeface(robotoRegular);
            newCommentsCountTextView.setTypeface(robotoRegular);
            attachmentTextView.setTypeface(robotoRegular);
        }
        return holder;
    }

    /**
     * Appends at the end with no duplicate check, so an element passed twice appears twice; the
     * whole list is then redrawn.
     */
    public void appendDataPortion(List<ActivityFeedElement> newData) {
        mList.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws, leaving getItemCount at zero until the next append.
     */
    public void clearItems() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Resets the new-comments count of the first comment element whose post id matches, then
     * redraws only that row. Like elements are skipped, and later comment elements for the same
     * post keep their counts because of the break.
     */
    public void updateComment(String postId) {
        for (int i = 0; i < mList.size() ; i++) {
            ActivityFeedElement element = mList.get(i);
            if (element.getType() == ActivityFeedElement.FeedType.comment) {
                if (element.getPostId().equals(postId)) {
                    element.getComment().setNewCommentsCount(0);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Holds the views shared by both row kinds, and subclasses assign them in their constructors.
     * FeedCommentViewHolder never assigns userImageView, so comment binding must not use it.
     */
    public static class BaseFeedViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected SelectableImageView userImageView;
        protected TextView userNameTextView;
        protected TextView dateTextView;
        protected ImageView postImageView;

        public BaseFeedViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up the shared views in the like layout; these are the views onBindViewHolder fills for
     * likes.
     */
    public static class LikeViewHolder extends BaseFeedViewHolder {

        public LikeViewHolder(View v) {
            super(v);

            rootView = v.findViewById(R.id.item_feed_like_root_rl);
            userImageView = (SelectableImageView) v.findViewById(R.id.item_feed_like_user_image_view);
            userNameTextView = (TextView) v.findViewById(R.id.item_feed_like_user_name_text_view);
            dateTextView = (TextView) v.findViewById(R.id.item_feed_like_date_text_view);
            postImageView = (ImageView) v.findViewById(R.id.item_feed_like_post_image_view);
        }
    }

    /**
     * Adds the comment text, attachment label and new-count badge to the shared views, and all
     * three are looked up once from the comment layout.
     */
    public static class FeedCommentViewHolder extends BaseFeedViewHolder {

        TextView newCommentsCountTextView;
        TextView commentTextView;
        TextView attachmentTextView;

        public FeedCommentViewHolder(View v) {
            super(v);

            rootView = v.findViewById(R.id.item_feed_comment_root_rl);
            postImageView = (ImageView) v.findViewById(R.id.item_feed_comment_post_image_view);
            userNameTextView = (TextView) v.findViewById(R.id.item_feed_comment_user_name_text_view);
            dateTextView = (TextView) v.findViewById(R.id.item_feed_comment_date_text_view);
            newCommentsCountTextView = (TextView) v.findViewById(R.id.item_feed_comment_new_count_image_view);
            commentTextView = (TextView) v.findViewById(R.id.item_feed_comment_text_view);
            attachmentTextView = (TextView) v.findViewById(R.id.item_feed_comment_attachment_text_view);
        }
    }

    /**
     * A new instance is attached on every bind, but it holds no state, because the element is read
     * from the clicked view's tag.
     */
    private final class FeedItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The row root's tag is set to the element in both binding branches, so this cast
            // matches what onBindViewHolder stored.
            ActivityFeedElement element = (ActivityFeedElement) view.getTag();

            if (element != null) {
                mActivityFeedListener.onItemClick(element);
            }
        }
    }

    /**
     * Ignores a null or empty post id, so rows without a post never reach the listener.
     */
    private final class PostImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String postId = (String) view.getTag();

            if (postId != null && !postId.isEmpty()) {
                mActivityFeedListener.onPostPictureClick(postId);
            }
        }
    }

    /**
     * The tag set from the user's id must be a String, or the cast throws; a null or empty id
     * skips the callback.
     */
    private final class AuthorAvatarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String userId = (String) view.getTag();

            if (userId != null && !userId.isEmpty()) {
                mActivityFeedListener.onUserAvatarClick(userId);
            }
        }
    }
}
