/*
 * Binds a list of Comment objects to recycled list rows for a BaseAdapter-backed list, keeping
 * each row's child views in a ViewHolder stored as the row's tag. getView fills the author, the
 * timestamp, the text with a coloured reply prefix, the round avatar, an optional sticker or photo
 * attachment, a status mark and a divider. It shows the options panel only on the row whose
 * position equals mSelectedItemPosition, which callers set through setSelectedCommentPosition. The
 * inner OnClickListener class handles avatar, answer and complain taps by view id, reporting to
 * CommentOptionClickedListener. Data arrives through updateWithData (replace) or addComment
 * (append), each followed by notifyDataSetChanged.
 */
package ru.peldatro.meanwhileinrussia.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.FullscreenPhotoCommentActivity;
import ru.peldatro.meanwhileinrussia.activities.ProfileActivity;
import ru.peldatro.meanwhileinrussia.models.comments.Comment;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.utils.CircleTransformation;
import ru.peldatro.meanwhileinrussia.utils.ConvertationUtils;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.widgets.SelectableImageView;

public class CommentsAdapter extends BaseAdapter {

    /**
     * Density-independent sizes, converted to pixels once in the constructor so getView does not
     * repeat the conversion for every row.
     */
    private static final int AUTHOR_NAME_TOP_MARGIN_DP = 12;
    private static final int ATTACHED_IMAGE_TOP_MARGIN_DP = 8;

    private final int mAuthorTopMargin;
    private final int mAttachedImageTopMargin;

    /**
     * Holds the caller's list by reference after updateWithData, so addComment and the removal
     * after a complaint change the caller's list too.
     */
    private List<Comment> mCommentsList;
    private Context mContext;

    private CommentOptionClickedListener mCommentOptionClickedListener;

    /**
     * Position of the row whose options panel is open; -1 means none, and it returns to -1 when an
     * answer or complain animation ends.
     */
    private int mSelectedItemPosition;

    public CommentsAdapter(Context context, CommentOptionClickedListener commentOptionClickedListener) {
        mContext = context;
        mCommentsList = new ArrayList<>();
        mAuthorTopMargin = (int)ConvertationUtils.convertDpToPixel(AUTHOR_NAME_TOP_MARGIN_DP, mContext);
        mAttachedImageTopMargin = (int)ConvertationUtils.convertDpToPixel(ATTACHED_IMAGE_TOP_MARGIN_DP, mContext);
        mSelectedItemPosition = -1;
        mCommentOptionClickedListener = commentOptionClickedListener;
    }

    @Override
    public int getCount() {
        return mCommentsList.size();
    }

    @Override
    public Comment getItem(int position) {
        return mCommentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell comments apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // New rows are inflated and their lookups cached once; recycled rows reuse the holder, so
        // every property below must be set on every bind or a row keeps the previous comment's
        // state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_comment, parent, false);
            holder.avatarImageView = (SelectableImageView) convertView.findViewById(R.id.comment_list_item_author_image_view);
            holder.authorNameTextView = (TextView) convertView.findViewById(R.id.comment_list_item_author_text_view);
            holder.timestampTextView = (TextView) convertView.findViewById(R.id.comment_list_item_timestamp_text_view);
            holder.commentTextView = (TextView)convertView.findViewById(R.id.comment_list_item_comment_text_view);
            holder.attachedPhotoImageView = (ImageView)convertView.findViewById(R.id.comment_list_item_attached_photo_image_view);
            holder.mBottomDividerView = convertView.findViewById(R.id.comment_list_item_bottom_divider_view);
            holder.mSpecialStatusImageView = (ImageView) convertView.findViewById(R.id.comment_list_item_super_user_mark_image_view);

            holder.optionsPanel = convertView.findViewById(R.id.comment_list_item_options_panel_ll);
            holder.answerView = convertView.findViewById(R.id.comment_list_item_options_answer_view);
            holder.complainView = convertView.findViewById(R.id.comment_list_item_options_complain_view);

            holder.answerTextView = (TextView)convertView.findViewById(R.id.comment_list_item_options_answer_text_view);
            holder.complainTextView = (TextView)convertView.findViewById(R.id.comment_list_item_options_complain_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The author name and timestamp share a parent layout, so the margin is applied to that
        // parent rather than to either text view.
        View authorAndTimeView = (View)holder.authorNameTextView.getParent();
        final Resources resources = mContext.getResources();
        // The text column starts past the avatar plus a 5dp gap on each side; for example, if 5dp
        // converts to 10px and the avatar size is 80px, leftMargin is 10 * 2 + 80 = 100px.
        final int leftMargin = (int)(ConvertationUtils.convertDpToPixel(5, mContext) * 2
                + resources.getDimensionPixelSize(R.dimen.detailed_post_view_user_avatar_size));

        RelativeLayout.LayoutParams commentLayoutParams = (RelativeLayout.LayoutParams)holder.commentTextView.getLayoutParams();
        RelativeLayout.LayoutParams attachedImageLayoutParams = (RelativeLayout.LayoutParams)holder.attachedPhotoImageView.getLayoutParams();
        RelativeLayout.LayoutParams authorAndTimeViewLayoutParams = (RelativeLayout.LayoutParams)authorAndTimeView.getLayoutParams();
        // These layout params are changed in place; only the options panel's params are set back
        // explicitly below.
        authorAndTimeViewLayoutParams.setMargins(leftMargin, mAuthorTopMargin, 0, 0);
        commentLayoutParams.setMargins(leftMargin, 0, 0, 0);
        attachedImageLayoutParams.setMargins(leftMargin, mAttachedImageTopMargin, 0, 0);

        RelativeLayout.LayoutParams optionsViewLayoutParams = (RelativeLayout.LayoutParams)holder.optionsPanel.getLayoutParams();
        optionsViewLayoutParams.setMargins(leftMargin, 0, 0, 0);
        holder.optionsPanel.setLayoutParams(optionsViewLayoutParams);

        Drawable d = mContext.getResources().getDrawable(R.drawable.selector_circle_avatar);
        holder.avatarImageView.setTouchFeedbackDrawable(d);

        Comment currentItem = getItem(position);

        holder.authorNameTextView.setText(currentItem.getUser().getName());
        holder.timestampTextView.setText(currentItem.getDate());

        Spannable spannableText;
        final String commentText = currentItem.getCommentText();
        String answeredTo = "";

        // A reply shows as "Name, text"; a non-reply with null text becomes an empty string, which
        // hides the text view further down.
        if (currentItem.isAnswer()) {
            answeredTo = currentItem.getAnsweredName();
            spannableText = new SpannableString(answeredTo + ", " + commentText);
        } else if (commentText != null) {
            spannableText = new SpannableString(commentText);
        } else {
            spannableText = new SpannableString("");
        }

        // Only the addressed name is coloured, not the ", " after it: for name "Ann" and text "hi"
        // the string is "Ann, hi" and characters 0 to 3 are coloured. For non-replies answeredTo
        // is empty, so the span has zero length.
        spannableText.setSpan(
                new ForegroundColorSpan(
                        mContext.getResources().
                                getColor(R.color.post_view_location_place)
                ), 0, answeredTo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // An empty comment, such as a photo-only one, hides the text view so no blank line is left
        // above the attachment.
        if (spannableText.length() != 0) {
            holder.commentTextView.setVisibility(View.VISIBLE);
            holder.commentTextView.setText(spannableText);
        } else {
            holder.commentTextView.setVisibility(View.GONE);
        }

        Typeface robotoBold = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_BOLD);
        Typeface robotoRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);
        holder.authorNameTextView.setTypeface(robotoBold);
        holder.timestampTextView.setTypeface(robotoRegular);
        holder.commentTextView.setTypeface(robotoRegular);
        holder.answerTextView.setTypeface(robotoRegular);
        holder.complainTextView.setTypeface(robotoRegular);

        String userImageUrl = currentItem.getUser().getAvatarUrl();
        // The default photo shows while loading and on failure, and the result is cropped by
        // CircleTransformation.
        Picasso.with(mContext).load(userImageUrl)
                .placeholder(R.drawable.user_default_photo)
                .error(R.drawable.user_default_photo)
                .transform(new CircleTransformation())
                .into(holder.avatarImageView);

        // The User in the tag is what the avatar case of OnClickListener reads to open the
        // profile.
        holder.avatarImageView.setTag(currentItem.getUser());
        holder.avatarImageView.setOnClickListener(new OnClickListener());

        final String attachedPhotoUrl = currentItem.getAttachedImageUrl();

        // Clear and hide the view so a recycled row doesn't show an old image; it is
        // shown again below when the comment has an attachment.
        holder.attachedPhotoImageView.setImageBitmap(null);
        holder.attachedPhotoImageView.setVisibility(View.GONE);

        // Stickers load at natural size and stay not clickable; any other attachment is loaded as
        // a square of comment_attached_photo_size and opens full screen on tap.
        if (attachedPhotoUrl != null) {
            if (currentItem.isSticker()) {
                holder.attachedPhotoImageView.setVisibility(View.VISIBLE);
                holder.attachedPhotoImageView.setClickable(false);
                Picasso.with(mContext).load(attachedPhotoUrl)
                        .into(holder.attachedPhotoImageView);
                holder.attachedPhotoImageView.setClickable(false);
            } else {
                // The same string is first treated as a local file path, so a photo still on the
                // device loads from disk; when no such file exists it is loaded as a URL.
                File imgFile = new File(attachedPhotoUrl);
                final int imageSize = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.comment_attached_photo_size);

                if (imgFile.exists()) {
                    holder.attachedPhotoImageView.setVisibility(View.VISIBLE);
                    holder.attachedPhotoImageView.setClickable(true);
                    Picasso.with(mContext).load(imgFile)
                            .resize(imageSize, imageSize)
                            .into(holder.attachedPhotoImageView);
                } else {
                    holder.attachedPhotoImageView.setVisibility(View.VISIBLE);
                    holder.attachedPhotoImageView.setClickable(true);
                    Picasso.with(mContext).load(attachedPhotoUrl)
                            .resize(imageSize, imageSize)
                            .into(holder.attachedPhotoImageView);
                }

                holder.attachedPhotoImageView.setClickable(true);
                // The attachment string is captured here and passed under "extra_image_url",
                // whether it was a file path or a URL.
                holder.attachedPhotoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent showPhotoIntent = new Intent(mContext, FullscreenPhotoCommentActivity.class);
                        showPhotoIntent.putExtra("extra_image_url", attachedPhotoUrl);
                        mContext.startActivity(showPhotoIntent);
                    }
                });
            }
        } else {
            holder.attachedPhotoImageView.setVisibility(View.GONE);
        }

        // The status mark image is cleared as well as hidden, so a recycled row shows no mark left
        // over from another user.
        if (currentItem.getUser().isStatus()) {
            holder.mSpecialStatusImageView.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(currentItem.getUser().getStatusImage()).into(holder.mSpecialStatusImageView);
        } else {
            holder.mSpecialStatusImageView.setImageBitmap(null);
            holder.mSpecialStatusImageView.setVisibility(View.GONE);
        }

        int bottomDividerViewBackgroundResourceId;

        // The last row gets a transparent divider so the list does not end with a separator line.
        if (position + 1 == mCommentsList.size()) {
            bottomDividerViewBackgroundResourceId = android.R.color.transparent;
        } else {
            bottomDividerViewBackgroundResourceId = R.color.separator_for_white_background;
        }

        holder.mBottomDividerView.setBackgroundResource(bottomDividerViewBackgroundResourceId);

        // At most one row shows its options panel, the one matching mSelectedItemPosition.
        if (mSelectedItemPosition != position) {
            holder.optionsPanel.setVisibility(View.GONE);
        } else {
            holder.optionsPanel.setVisibility(View.VISIBLE);
        }

        // A new listener is created on each bind; one class serves all three views because it
        // dispatches on the clicked view's id.
        holder.answerView.setOnClickListener(new OnClickListener());
        holder.complainView.setOnClickListener(new OnClickListener());
        // A row rebound to another comment drops the dimmed answer icon of the one it showed.
        if (holder.complainView.getTag() != currentItem) {
            holder.answerView.findViewById(R.id.comment_list_item_options_answer_image_view).setAlpha(1f);
        }
        // The answer view carries the comment's User and the complain view the Comment itself,
        // which OnClickListener reads back when tapped.
        holder.answerView.setTag(currentItem.getUser());
        holder.complainView.setTag(currentItem);

        return convertView;
    }

    /**
     * Replaces the held list by reference; mSelectedItemPosition is not reset, so an open panel
     * stays on the same position in the new data.
     */
    public void updateWithData(List<Comment> commentsList) {
        mCommentsList = commentsList;
        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is currently held: the adapter's own ArrayList until
     * updateWithData supplies another.
     */
    public void addComment(Comment comment) {
        mCommentsList.add(comment);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the panel appears or hides only when rows are next bound, such as
     * after notifyDataSetChanged.
     */
    public void setSelectedCommentPosition(int position) {
        mSelectedItemPosition = position;
    }

    private static class ViewHolder {
        SelectableImageView avatarImageView;
        TextView authorNameTextView;
        TextView timestampTextView;
        View mBottomDividerView;
        TextView commentTextView;
        ImageView attachedPhotoImageView;
        ImageView mSpecialStatusImageView;
        TextView answerTextView, complainTextView;

        View optionsPanel;
        View answerView, complainView;

    }

    /**
     * Receives the answer and complain actions; answerTo gets isCancel true when the tap withdraws
     * a reply already started.
     */
    public interface CommentOptionClickedListener {

        void answerTo(String userId, String userName, boolean isCancel);
        void complainedComment(String commentId);

    }

    /**
     * Dispatches on the clicked view's id, reading the data each view carries in its tag from
     * getView.
     */
    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_list_item_author_image_view:
                    User user = (User) v.getTag();
                    Intent viewProfileIntent = new Intent(mContext, ProfileActivity.class);
                    viewProfileIntent.putExtra("extra_user_id", user.getId());
                    mContext.startActivity(viewProfileIntent);
                    break;
                case R.id.comment_list_item_options_answer_view:
                    final User commentAuthor = (User) v.getTag();

                    final View answerImage = v.findViewById(R.id.comment_list_item_options_answer_image_view);
                    // The alpha is read before any animation starts; 0.5 marks a reply in progress
                    // for this comment, and 1 means none.
                    final float alpha = answerImage.getAlpha();

                    // The icon is first aimed back at full opacity, and the end listener closes
                    // the selection by resetting mSelectedItemPosition without refreshing the
                    // list, so the open panel stays until rows are rebound.
                    answerImage.animate()
                            .alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    mSelectedItemPosition = -1;
                                }
                            });

                    if (commentAuthor != null) {
                        // The test is exact, so a tap made while the icon is still fading has an
                        // alpha between 0.5 and 1 and counts as starting a new reply.
                        if(alpha == 0.5f){
                            mCommentOptionClickedListener.answerTo(commentAuthor.getId(), commentAuthor.getName(), true);
                        } else {
                            // Calling alpha(0.5f) on the same animator replaces the pending 1f
                            // target, so on a new reply the icon dims to 0.5 instead of
                            // brightening.
                            answerImage.animate().alpha(0.5f);
                            mCommentOptionClickedListener.answerTo(commentAuthor.getId(), commentAuthor.getName(), false);
                        }
                    }
                    break;
                case R.id.comment_list_item_options_complain_view:
                    final Comment comment = (Comment) v.getTag();

                    final View image = v.findViewById(R.id.comment_list_item_options_complain_image_view);
                    // The comment is removed from the held list only when the fade ends; the
                    // removal uses the Comment from the tag and then refreshes the rows.
                    image.animate()
                            .alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    mSelectedItemPosition = -1;
                                    mCommentsList.remove(comment);
                                    notifyDataSetChanged();
                                }
                            });

                    // An empty id skips the report, but the comment is still removed from the list
                    // when the animation ends.
                    if (!comment.getId().isEmpty()) {
                        mCommentOptionClickedListener.complainedComment(comment.getId());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
