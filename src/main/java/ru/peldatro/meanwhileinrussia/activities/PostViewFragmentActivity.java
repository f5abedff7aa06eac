/*
 * Hosts the detailed post fragment for one post. Its id comes either from intent extras, as in
 * ordinary navigation or a notification, or from the last path segment of a VIEW link, which
 * requires an authorized user and otherwise launches the start screen. The activity starts the
 * comments chat service when it or its instance is missing, and forwards selected activity results
 * to the fragment. It also reports leaving the post on every stop. When opened from a
 * notification, back returns to the tab screen and destroy stops the chat service.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.fragments.DetailedPostViewFragment;
import ru.peldatro.meanwhileinrussia.messanger.CommentsChatService;
import ru.peldatro.meanwhileinrussia.models.NotificationType;
import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.network.requests.LeftPostRequest;

public class PostViewFragmentActivity extends BaseMeanwhileActivity {
    private static final String TAG = PostViewFragmentActivity.class.getSimpleName();
    private static final String DETAILED_POST_VIEW_FRAGMENT_TAG = "detailedPostViewFragment";
    /**
     * Argument keys under which attachFragment passes the post id, optional comment id and scroll
     * flag to the fragment.
     */
    public static final String POST_ID_FRAGMENT_BUNDLE_KEY = "mPostId";
    public static final String COMMENT_ID_FRAGMENT_BUNDLE_KEY = "commentId";
    public static final String SHOULD_SCROLL_COMMENTS_BUNDLE_KEY = "shouldScrollComments";
    private String mPostId;
    /**
     * Set only when the extras contain notificationType; it changes back navigation and stops the
     * chat service in onDestroy.
     */
    private boolean isComeFromNotification;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Let UserActions know about this activity
        if(UserActions.getInstance(this) != null) {
            UserActions.getInstance(this).onCreate(this);
        }

        setContentView(R.layout.post_view_activity);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.post_view_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.post_view_title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPostId = null;
        String commentId = null;
        boolean shouldScrollComments = false;
        String action = getIntent().getAction();
        String data = getIntent().getDataString();

        // Any action other than VIEW expects extras with imageId. The optional notification type
        // decides whether the fragment scrolls to the comments.
        if (!Intent.ACTION_VIEW.equals(action)) {
            Bundle extras = getIntent().getExtras();
            mPostId = extras.getString("imageId");
            if (extras.containsKey("commentId")) {
                commentId = extras.getString("commentId");
            }

            if(extras.containsKey("notificationType")) {
                isComeFromNotification = true;
                int orinal = extras.getInt("notificationType");
                // The extra is an enum ordinal, so it must match NotificationType's declaration
                // order or indexing fails.
                NotificationType type = NotificationType.values()[orinal];
                if(type == NotificationType.COMMENT_NOTIFICATION) {
                    shouldScrollComments = true;
                }
                else {
                    shouldScrollComments = false;
                }
            }
        }
        else {
            if (data != null) {
                boolean isUserAuthorized = UserProfile.getInstance().isAuthorized();
                if (!isUserAuthorized) {
                    Intent launchStartActivity = new Intent(this, StartActivity.class);
                    startActivity(launchStartActivity);
                    finish();
                    return;
                } else {
                    // The post id is the text after the last slash, so a link ending in
                    // /posts/abc123 gives abc123.
                    mPostId = data.substring(data.lastIndexOf("/") + 1);
                }
            }
        }

        // Reached without an id when a VIEW intent has no data or the extras lack imageId.
        if(mPostId == null) {
            Toast.makeText(this, getString(R.string.post_view_activity_load_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if(getChatService() == null || CommentsChatService.getInstance() == null) {
            startChatService();
        }

        // A recreated screen gets its fragment back from the saved state.
        if (bundle == null) {
            attachFragment(mPostId, commentId, shouldScrollComments);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up arrow goes through onBackPressed, so it gets the same result and
        // notification handling as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The tab screen is started before this one closes, so leaving a notification-opened post
        // lands there.
        if(isComeFromNotification) {
            Intent tabViewIntent = new Intent(this, TabActivity.class);
            startActivity(tabViewIntent);
        }
        // The caller gets the post id back under imageId with RESULT_OK.
        Intent upIntent = new Intent();
        upIntent.putExtra("imageId", mPostId);
        setResult(RESULT_OK, upIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward results the detailed post fragment is waiting for
        if (requestCode == 501
                || requestCode == 10001
                || requestCode == 502) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DETAILED_POST_VIEW_FRAGMENT_TAG);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    protected void onStop() {
        // Reports leaving the post each time the screen stops, not only when it is finally closed.
        setLeftPost();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(isComeFromNotification)
            stopService(new Intent(this, CommentsChatService.class));
        super.onDestroy();

    }

    private void attachFragment(String postId, @Nullable String commentId, boolean shouldScrollComments) {
        Fragment detailedPostViewFragment = new DetailedPostViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(POST_ID_FRAGMENT_BUNDLE_KEY, postId);
        if(commentId != null) {
            bundle.putString(COMMENT_ID_FRAGMENT_BUNDLE_KEY, commentId);
        }
        bundle.putBoolean(SHOULD_SCROLL_COMMENTS_BUNDLE_KEY, shouldScrollComments);
        detailedPostViewFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .add(R.id.post_view_fragment_container, detailedPostViewFragment, DETAILED_POST_VIEW_FRAGMENT_TAG)
                .commit();
    }

    /**
     * The request is queued without a listener, and it is skipped when no post id was resolved.
     */
    private void setLeftPost() {
        if(mPostId != null) {
            getSpiceManager().execute(new LeftPostRequest(mPostId), null);
        }
    }
}
