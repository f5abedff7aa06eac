/*
 * Shows the user's activity feed in a paged RecyclerView with pull-to-refresh and load-more on
 * scroll. loadActivityFeed moves mPagesLoaded to the next page number, starting at 1, and requests
 * that page while mIsLoadingMore holds. onLoadActivityTaskFinished then appends the rows, or stops
 * paging on a short or empty page, or rolls the counter back on failure. loadFeedFinished then
 * clears isLoading and the spinner. Tapping a comment item opens the post for a result, and an
 * "imageId" returned from it makes the adapter update that post's comment.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.ProfileActivity;
import ru.peldatro.meanwhileinrussia.adapters.ActivityFeedAdapter;
import ru.peldatro.meanwhileinrussia.listeners.ActivityFeedListener;
import ru.peldatro.meanwhileinrussia.models.activity_feed.ActivityFeed;
import ru.peldatro.meanwhileinrussia.models.activity_feed.ActivityFeedElement;
import ru.peldatro.meanwhileinrussia.network.requests.GetActivityFeedRequest;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class ActivityFeedFragment extends BaseFragment implements ActivityFeedListener
{
    /**
     * A page with fewer rows than this is taken as the last one. For example, 13 rows stops paging
     * and 20 rows keeps it going.
     */
    public static final int ACTIVITY_FEED_DEFAULT_PORTION_SIZE = 20;
    private static final int LOADING_THRESHOLD                 = 1;
    /* UI */
    private ActivityFeedAdapter mAdapter;
    private RecyclerView        mRecyclerView;
    private SwipeRefreshLayout  mRefreshLayout;
    /* Data */
    private boolean mIsLoadingMore;
    /**
     * True from getActivityFeed until loadFeedFinished; only the scroll listener checks it.
     */
    private boolean isLoading;
    /**
     * Number of the most recently requested page, 0 before any request, so the first request asks
     * for page 1.
     */
    private int mPagesLoaded;

    private View mNoDataView;

    private static final String TAG                        = ActivityFeedFragment.class.getSimpleName();
    public static final  int    REQUEST_CODE_OPEN_UNREAD_COMMENTS = 423;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPagesLoaded = 0;
        mIsLoadingMore = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_activity_feed, container, false);

        createUI(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Loads from page 1 only when there are no rows yet. The counters are reset because an
        // earlier view may have left them advanced or stopped.
        if (isAdapterEmpty())
        {
            mPagesLoaded = 0;
            mIsLoadingMore = true;
            loadActivityFeed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_OPEN_UNREAD_COMMENTS)
        {
            if (data != null)
            {
                // Any result code is handled; only the presence of the "imageId" extra decides
                // whether the adapter updates a comment.
                if (data.hasExtra("imageId") && mAdapter != null)
                {
                    String postId = data.getStringExtra("imageId");
                    mAdapter.updateComment(postId);
                }
            }
        }
    }

    @Override
    public void onItemClick(ActivityFeedElement element)
    {
        ActivityFeedElement.FeedType type = element.getType();

        // Only comment items open the post, passing the comment id; clicks on other feed types do
        // nothing.
        if (type == ActivityFeedElement.FeedType.comment)
        {
            Intent intent = new Intent(getActivity(), PostViewFragmentActivity.class);
            intent.putExtra("imageId", element.getPostId());
            intent.putExtra("commentId", element.getComment().getId());

            startActivityForResult(intent, REQUEST_CODE_OPEN_UNREAD_COMMENTS);
        }
    }

    @Override
    public void onPostPictureClick(String postId)
    {
        Intent viewPostIntent = new Intent(getActivity(), PostViewFragmentActivity.class);
        viewPostIntent.putExtra("imageId", postId);
        startActivity(viewPostIntent);
    }

    @Override
    public void onUserAvatarClick(String userId)
    {
        Intent openProfileIntent = new Intent(getActivity(), ProfileActivity.class);
        openProfileIntent.putExtra("extra_user_id", userId);
        startActivity(openProfileIntent);
    }

    private void createUI(View view)
    {
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id._fragment_activity_feed_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_activity_feed_recycler_view);
        mNoDataView = view.findViewById(R.id.fragment_activity_feed_no_data_view);

        TextView noDataTextView = (TextView) view.findViewById(R.id.no_data_text_view);
        Typeface robotoRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);
        noDataTextView.setTypeface(robotoRegular);
        noDataTextView.setText(R.string.activity_feed_no_data_text);

        // A pull gesture discards every loaded row and restarts at page 1 through refreshData.
        mRefreshLayout.setColorSchemeResources(R.color.pink);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                refreshData();
            }
        });

        mRecyclerView.hasFixedSize();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The fragment is the adapter's ActivityFeedListener, so item, picture and avatar taps
        // come back to the three handlers above.
        mAdapter = new ActivityFeedAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Fires once the last visible row sits LOADING_THRESHOLD rows or fewer from the
                // end. For example, with 20 items, the first visible at 12 and 7 visible, 12 + 7 =
                // 19 = 20 - 1. The isLoading flag keeps a second request from starting while one is
                // pending.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - LOADING_THRESHOLD))
                {
                    if (!isLoading)
                    {
                        // After the last page, loadActivityFeed does nothing, so scrolling at the
                        // end sends no further requests.
                        loadActivityFeed();
                    }
                }
            }
        });
    }

    private void refreshData()
    {
        mIsLoadingMore = true;
        mPagesLoaded = 0;
        // Rows are cleared before page 1 is requested, so the new rows are not appended after the
        // old ones.
        mAdapter.clearItems();
        loadActivityFeed();
    }

    private void loadActivityFeed()
    {
        if (mIsLoadingMore)
        {
            // The counter moves before the response arrives; a failure moves it back in
            // onLoadActivityTaskFinished.
            mPagesLoaded++;
            getActivityFeed(mPagesLoaded);
        }
    }

    private boolean isAdapterEmpty()
    {
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    private void showProgressBar()
    {
        // The check avoids setting the state again when the user's pull has already started the
        // spinner.
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing())
        {
            mRefreshLayout.setRefreshing(true);
        }
    }

    private void hideProgressBar()
    {
        if (mRefreshLayout != null)
        {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void onLoadActivityTaskFinished(ActivityFeed data)
    {
        if (data == null)
        {
            Utils.logError(TAG, "Failed to load ActivityFeed data for page " + mPagesLoaded);
            // The failed page is requested again by the next load.
            mPagesLoaded--;
            Utils.showToast(R.string.error_load_feed_activity);
        }
        else
        {
            List<ActivityFeedElement> newData = data.getFeed();

            if (newData.isEmpty())
            {
                mIsLoadingMore = false;
                // The "no data" view appears only when page 1 comes back empty. An empty later
                // page, such as page 3 after 40 rows, only stops paging.
                int visibility = (mPagesLoaded == 1) ? View.VISIBLE : View.GONE;
                mNoDataView.setVisibility(visibility);
            }
            else
            {
                mNoDataView.setVisibility(View.GONE);
                // New rows are appended after the rows already shown, in the order the server
                // returned them.
                mAdapter.appendDataPortion(newData);

                if (newData.size() < ACTIVITY_FEED_DEFAULT_PORTION_SIZE)
                {
                    mIsLoadingMore = false;
                }
            }
        }
    }

    private void getActivityFeed(final int pageNumber)
    {
        showProgressBar();
        // Set before the request starts, so scroll events during the request do not start a second
        // one.
        isLoading = true;

        getSpiceManager().execute(new GetActivityFeedRequest(pageNumber), new RequestListener<ActivityFeed>()
        {
            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                // Passing null takes the failure branch: the page counter is rolled back and an
                // error toast is shown.
                onLoadActivityTaskFinished(null);
                loadFeedFinished();
            }

            @Override
            public void onRequestSuccess(ActivityFeed activityFeed)
            {
                // A response that arrives after the fragment is detached is dropped before it
                // touches any views.
                if (!isAdded())
                {
                    return;
                }

                onLoadActivityTaskFinished(activityFeed);

                loadFeedFinished();
            }
        });
    }

    /**
     * Runs after every handled response, success or failure, so the spinner is always stopped and
     * scrolling can load again.
     */
    private void loadFeedFinished()
    {
        hideProgressBar();
        isLoading = false;
    }
}
