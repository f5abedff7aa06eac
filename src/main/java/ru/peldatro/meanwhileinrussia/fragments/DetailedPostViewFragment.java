package ru.peldatro.meanwhileinrussia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import retrofit.client.Response;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostCreateActivity;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.ProfileActivity;
import ru.peldatro.meanwhileinrussia.adapters.CommentsAdapter;
import ru.peldatro.meanwhileinrussia.adapters.StickersAdapter;
import ru.peldatro.meanwhileinrussia.dialogs.StickersDialog;
import ru.peldatro.meanwhileinrussia.models.comments.Comment;
import ru.peldatro.meanwhileinrussia.models.comments.Comments;
import ru.peldatro.meanwhileinrussia.models.posts.DetailedPost;
import ru.peldatro.meanwhileinrussia.models.posts.PaidPush;
import ru.peldatro.meanwhileinrussia.models.stickers.Sticker;
import ru.peldatro.meanwhileinrussia.models.stickers.Stickers;
import ru.peldatro.meanwhileinrussia.models.stickers.StickersSet;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.network.requests.AddStickerToChatRequest;
import ru.peldatro.meanwhileinrussia.network.requests.CommentComplainRequests;
import ru.peldatro.meanwhileinrussia.network.requests.DeletePostRequest;
import ru.peldatro.meanwhileinrussia.network.requests.GetCommentsRequest;
import ru.peldatro.meanwhileinrussia.network.requests.GetPostRequest;
import ru.peldatro.meanwhileinrussia.network.requests.GetStickersListRequest;
import ru.peldatro.meanwhileinrussia.network.requests.PublishCommentRequest;
import ru.peldatro.meanwhileinrussia.network.requests.ReceiveCommentsNotificationsRequest;
import ru.peldatro.meanwhileinrussia.network.requests.SendPostPushRequest;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.CircleTransformation;
import ru.peldatro.meanwhileinrussia.utils.DialogUtils;
import ru.peldatro.meanwhileinrussia.utils.EditTextWatcher;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * One post with its comments. Any user likes it, comments on it (text, an answer, a photo or a
 * sticker), complains about comments and follows its comments; its author also edits, deletes and
 * promotes it. Results 501, 502 and 10001 come through the host activity.
 */
public class DetailedPostViewFragment extends BasePostLikeFragment implements View.OnClickListener,
        CommentsAdapter.CommentOptionClickedListener, StickersAdapter.OnSelectStickerListener,
        InAppBilling.OnPurchaseFinishedListener {

    private String mPostId;
    private String mCommentId;
    private boolean mShouldScrollComments;

    private DetailedPost mPost;
    private int mLikesCount;

    private View mHeaderView;
    private ListView mCommentsListView;
    private CommentsAdapter mCommentsAdapter;
    private EditText mCommentEditText;

    /**
     * The user being answered; the answer holds while the field starts with "Name, ".
     */
    private String mAnswerUserId;
    private String mAnswerName;
    private EditTextWatcher mAnswerWatcher;

    private List<StickersSet> mStickersSets;
    private StickersDialog mStickersDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mPostId = arguments.getString(PostViewFragmentActivity.POST_ID_FRAGMENT_BUNDLE_KEY);
        mCommentId = arguments.getString(PostViewFragmentActivity.COMMENT_ID_FRAGMENT_BUNDLE_KEY);
        mShouldScrollComments = arguments.getBoolean(PostViewFragmentActivity.SHOULD_SCROLL_COMMENTS_BUNDLE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detailed_post_view, container, false);
        mCommentsListView = (ListView) view.findViewById(R.id.detailed_post_view_comments_list_view);
        mHeaderView = inflater.inflate(R.layout.detailed_post_view_header, mCommentsListView, false);
        mCommentsListView.addHeaderView(mHeaderView, null, false);
        // The adapter starts activities, so it gets the activity as its context.
        mCommentsAdapter = new CommentsAdapter(getActivity(), this);
        mCommentsListView.setAdapter(mCommentsAdapter);
        // A tapped comment shows its answer and complain options.
        mCommentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mCommentsAdapter.setSelectedCommentPosition(position - mCommentsListView.getHeaderViewsCount());
                mCommentsAdapter.notifyDataSetChanged();
            }
        });
        mCommentEditText = (EditText) view.findViewById(R.id.detailed_post_view_comment_edit_text);

        for (int id : new int[]{R.id.detailed_post_view_attach_photo_button, R.id.detailed_post_view_stickers_button,
                R.id.detailed_post_view_send_button}) {
            view.findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[]{R.id.detailed_post_view_author_image_view, R.id.detailed_post_view_like_image_view,
                R.id.detailed_post_view_subscribe_button, R.id.detailed_post_view_edit_button,
                R.id.detailed_post_view_delete_button, R.id.detailed_post_view_promote_button}) {
            mHeaderView.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded once; a load lost to an earlier stop is asked for again.
        if (mPost == null) {
            loadPost();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            InAppBilling.sInstance.handleActivityResult(resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 501) {
            sendComment(data.getStringExtra("imgpath"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == 502) {
            // The edited post carries only its parcelled fields, so the new ones go into the full
            // post.
            DetailedPost updatedPost = data.getParcelableExtra(PostCreateActivity.UPDATED_POST_INTENT_NAME);
            mPost.setDescription(updatedPost.getDescription());
            mPost.setAddress(updatedPost.getAddress());
            mPost.setLatLng(updatedPost.getLatLng());
            showPost();
        }
    }

    @Override
    public void onClick(View v) {
        if (mPost == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.detailed_post_view_author_image_view:
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra("extra_user_id", mPost.getUser().getId());
                startActivity(profileIntent);
                break;
            case R.id.detailed_post_view_like_image_view:
                changeLike();
                break;
            case R.id.detailed_post_view_subscribe_button:
                final boolean isSubscribed = mPost.isUserSubscribed();
                getSpiceManager().execute(new ReceiveCommentsNotificationsRequest(isSubscribed, mPostId),
                        new Listener<Boolean>() {
                            @Override
                            public void onRequestSuccess(Boolean isDone) {
                                if (isDone) {
                                    mPost.setUserSubscribed(!isSubscribed);
                                    showPost();
                                }
                            }
                        });
                break;
            case R.id.detailed_post_view_edit_button:
                Intent editIntent = new Intent(getActivity(), PostCreateActivity.class);
                editIntent.setAction("action_post_update");
                editIntent.putExtra("post_to_update", mPost);
                getActivity().startActivityForResult(editIntent, 502);
                break;
            case R.id.detailed_post_view_delete_button:
                getSpiceManager().execute(new DeletePostRequest(mPostId), new Listener<Boolean>() {
                    @Override
                    public void onRequestSuccess(Boolean isDone) {
                        if (isDone) {
                            getActivity().finish();
                        }
                    }
                });
                break;
            case R.id.detailed_post_view_promote_button:
                // A business user spends a push of the quota; anyone else buys one.
                if (mPost.getUserPaymentType() == PaidPush.UserPaymentType.BUSINESS_USER && mPost.getPushesAmount() > 0) {
                    sendPush("");
                } else {
                    InAppBilling.sInstance.launchPurchaseFlow(getActivity(), mPost.getGoodsSku(), 10001, this);
                }
                break;
            default:
                // The comment bar
                if (!mPost.isCommentEnabled() || !PreferenceUtil.getUserAccessComment()) {
                    DialogUtils.showDialogNoAccessToCreateNewPostOrComment(getActivity(),
                            R.string.post_view_no_access_to_comment_text);
                } else if (v.getId() == R.id.detailed_post_view_send_button) {
                    sendComment(null);
                } else if (v.getId() == R.id.detailed_post_view_attach_photo_button) {
                    // PhotoCreateActivity answers the host with 501.
                    DialogUtils.showAttachPhotoToCommentDialog(getActivity());
                } else {
                    showStickers();
                }
                break;
        }
    }

    @Override
    public void answerTo(String userId, String userName, boolean isCancel) {
        mCommentEditText.removeTextChangedListener(mAnswerWatcher);
        mAnswerUserId = isCancel ? null : userId;
        mAnswerName = userName;
        if (isCancel) {
            mCommentEditText.setText("");
        } else {
            mCommentEditText.setText(userName + ", ");
            mCommentEditText.setSelection(mCommentEditText.length());
            // Erasing into the name clears the whole answer.
            mAnswerWatcher = new EditTextWatcher(mCommentEditText, userName + ",");
            mCommentEditText.addTextChangedListener(mAnswerWatcher);
        }
    }

    @Override
    public void complainedComment(String commentId) {
        // The adapter takes the comment out of the list itself.
        getSpiceManager().execute(new CommentComplainRequests(commentId), null);
    }

    @Override
    public void onSelectSticker(final Sticker sticker, int setId) {
        mStickersDialog.dismiss();
        for (StickersSet set : mStickersSets) {
            if (set.getId() == setId && !set.isAccess()) {
                Utils.showToast(R.string.post_view_sticker_no_access);
                return;
            }
        }
        getSpiceManager().execute(new AddStickerToChatRequest(mPostId, setId, sticker.getId()), new Listener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean isDone) {
                if (isDone) {
                    Comment comment = newComment("");
                    comment.setIsSticker(true);
                    comment.setAttachedImageUrl(sticker.getImageUrl());
                    addComment(comment);
                }
            }
        });
    }

    @Override
    public void onPurchaseFinished(String purchaseJson) {
        if (purchaseJson == null) {
            Utils.showToast(R.string.post_view_push_not_paid);
        } else {
            sendPush(purchaseJson);
        }
    }

    private void loadPost() {
        getSpiceManager().execute(new GetPostRequest(mPostId), new RequestListener<DetailedPost>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Utils.showToast(R.string.post_view_activity_load_error);
                getActivity().finish();
            }

            @Override
            public void onRequestSuccess(DetailedPost post) {
                mPost = post;
                mLikesCount = post.getLikesCount();
                showPost();
                if (post.isCommentExists()) {
                    loadComments();
                }
            }
        });
    }

    private void loadComments() {
        getSpiceManager().execute(new GetCommentsRequest(mPostId), new Listener<Comments>() {
            @Override
            public void onRequestSuccess(Comments comments) {
                // GetCommentsRequest gives null for an answer it cannot read.
                if (comments == null) {
                    onRequestFailure(null);
                    return;
                }
                List<Comment> list = comments.getComments();
                mCommentsAdapter.updateWithData(list);
                // A comment notification scrolls to its comment, else to the newest.
                if (mShouldScrollComments || mCommentId != null) {
                    int position = list.size() - 1;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId().equals(mCommentId)) {
                            position = i;
                        }
                    }
                    mCommentsListView.setSelection(mCommentsListView.getHeaderViewsCount() + position);
                }
            }
        });
    }

    private void showPost() {
        User author = mPost.getUser();
        Picasso.with(getActivity()).load(mPost.getImageUrl())
                .into((ImageView) mHeaderView.findViewById(R.id.detailed_post_view_image_view));
        Picasso.with(getActivity()).load(author.getAvatarUrl())
                .placeholder(R.drawable.user_default_photo)
                .error(R.drawable.user_default_photo)
                .transform(new CircleTransformation())
                .into((ImageView) mHeaderView.findViewById(R.id.detailed_post_view_author_image_view));
        setText(R.id.detailed_post_view_author_text_view, author.getName());
        setText(R.id.detailed_post_view_date_text_view, mPost.getDate());
        setText(R.id.detailed_post_view_description_text_view, mPost.getDescription());
        setText(R.id.detailed_post_view_address_text_view, mPost.getAddress());
        setText(R.id.detailed_post_view_likes_count_text_view, String.valueOf(mLikesCount));
        ((ImageView) mHeaderView.findViewById(R.id.detailed_post_view_like_image_view))
                .setImageResource(mPost.isLiked() ? R.drawable.ic_post_like_on : R.drawable.ic_near_post_like);
        setText(R.id.detailed_post_view_uber_text_view, mPost.getUberText())
                .setVisibility(mPost.isUberEnabled() ? View.VISIBLE : View.GONE);
        setText(R.id.detailed_post_view_subscribe_button,
                getString(mPost.isUserSubscribed() ? R.string.post_view_unsubscribe : R.string.post_view_subscribe));

        boolean isAuthor = author.getId().equals(UserProfile.getInstance().getID());
        mHeaderView.findViewById(R.id.detailed_post_view_edit_button).setVisibility(isAuthor ? View.VISIBLE : View.GONE);
        mHeaderView.findViewById(R.id.detailed_post_view_delete_button).setVisibility(isAuthor ? View.VISIBLE : View.GONE);
        setText(R.id.detailed_post_view_promote_button, getString(R.string.post_view_promote, mPost.getUserCountCanGetPush()))
                .setVisibility(mPost.isUserCanPay() ? View.VISIBLE : View.GONE);
    }

    private TextView setText(int id, String text) {
        TextView textView = (TextView) mHeaderView.findViewById(id);
        textView.setText(text);
        return textView;
    }

    private void changeLike() {
        if (mPost.isLiked()) {
            setPostDisliked(mPostId, new Listener<Void>() {
                @Override
                public void onRequestSuccess(Void nothing) {
                    mPost.setIsLiked(0);
                    mLikesCount--;
                    showPost();
                }
            });
        } else {
            setPostLiked(mPostId, new Listener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean isDone) {
                    if (isDone) {
                        mPost.setIsLiked(1);
                        mLikesCount++;
                        showPost();
                    }
                }
            });
        }
    }

    /**
     * Sends the typed text, the answer and the photo at imagePath (each may be missing); the sent
     * comment is shown at once, with the local photo.
     */
    private void sendComment(final String imagePath) {
        String text = mCommentEditText.getText().toString();
        final String answerUserId;
        if (mAnswerUserId != null && text.startsWith(mAnswerName + ", ")) {
            text = text.substring(mAnswerName.length() + 2);
            answerUserId = mAnswerUserId;
        } else {
            answerUserId = null;
        }
        if (text.isEmpty() && imagePath == null) {
            return;
        }
        final String message = text;
        getSpiceManager().execute(new PublishCommentRequest(mPostId, message.isEmpty() ? null : message, imagePath,
                answerUserId), new Listener<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                Comment comment = newComment(message);
                comment.setAttachedImageUrl(imagePath);
                if (answerUserId != null) {
                    comment.setAnswer(mAnswerName, answerUserId);
                }
                addComment(comment);
                answerTo(null, null, true);
            }
        });
    }

    /**
     * A comment of the signed-in user made here; its empty id keeps complaints about it unsent.
     */
    private Comment newComment(String text) {
        User user = new User();
        user.setId(UserProfile.getInstance().getID());
        user.setName(UserProfile.getInstance().getName());
        Comment comment = new Comment();
        comment.setId("");
        comment.setUser(user);
        comment.setCommentText(text);
        comment.setDate(DateFormat.format("dd.MM.yyyy HH:mm", new Date()).toString());
        return comment;
    }

    private void addComment(Comment comment) {
        mCommentsAdapter.addComment(comment);
        mCommentsListView.setSelection(mCommentsListView.getCount() - 1);
    }

    private void showStickers() {
        getSpiceManager().execute(new GetStickersListRequest(), new Listener<Stickers>() {
            @Override
            public void onRequestSuccess(Stickers stickers) {
                mStickersSets = stickers.getStickersSets();
                mStickersDialog = new StickersDialog(mStickersSets, DetailedPostViewFragment.this);
                // A framework DialogFragment, so the framework fragment manager shows it.
                mStickersDialog.show(getActivity().getFragmentManager(), "stickersDialog");
            }
        });
    }

    private void sendPush(String purchaseJson) {
        getSpiceManager().execute(new SendPostPushRequest(mPostId, purchaseJson), new Listener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean isDone) {
                if (isDone) {
                    Utils.showToast(R.string.post_view_push_sent);
                    mHeaderView.findViewById(R.id.detailed_post_view_promote_button).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A failed action tells the user so.
     */
    private abstract static class Listener<T> implements RequestListener<T> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Utils.showToast(R.string.post_view_request_error);
        }
    }
}
