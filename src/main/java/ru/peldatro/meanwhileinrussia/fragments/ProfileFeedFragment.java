/*
 * Shows one user's posts in a ListView, fetched from the server in portions addressed by an
 * offset. Loading starts in onActivityCreated, goes on when the list scrolls close to its end, and
 * starts again from offset 0 on a swipe refresh, which drops the adapter so the next response
 * builds a new one. isLoading blocks scroll loads while a request is in flight, and isLoadingMore
 * turns off once an empty portion arrives for an existing adapter. Tapping a row opens that post
 * in the post view activity.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.adapters.ProfileFeedAdapter;
import ru.peldatro.meanwhileinrussia.models.profile_feed.ProfilePost;
import ru.peldatro.meanwhileinrussia.models.profile_feed.ProfilePosts;
import ru.peldatro.meanwhileinrussia.network.requests.GetProfileFeedRequest;
import ru.peldatro.meanwhileinrussia.utils.ConnectionUtils;
import ru.peldatro.meanwhileinrussia.utils.DialogUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class ProfileFeedFragment extends BaseFragment {

    /**
     * The scroll trigger fires only when exactly this many rows remain below the last visible one.
     */
    private static final int LOADING_THRESHOLD = 1;
    /**
     * Arguments key under which newInstance stores the user id.
     */
    private static final String PARAM_USER_ID = "param_user_id";

    private static final String TAG = ProfileFeedFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private ProfileFeedAdapter mAdapter;
    /**
     * True from the moment a request is sent until it finishes, successfully or not.
     */
    private boolean isLoading;
    private int currentOffset;
    /**
     * Paging stays allowed until an empty portion arrives for an existing adapter; a refresh
     * allows it again.
     */
    private boolean isLoadingMore;
    private String mUserId;
    private View mNoDataView;

    private boolean mIsFirstLoadedPosts;

    /**
     * Passes the user id through the arguments Bundle, which onCreate reads back.
     */
    public static ProfileFeedFragment newInstance(String userId) {
        final Bundle args = new Bundle();
        args.putString(PARAM_USER_ID, userId);
        final ProfileFeedFragment fragment = new ProfileFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        currentOffset = 0;
        final Bundle extras = getArguments();
        // Missing arguments or a missing id leave mUserId null, and it is passed to the request as
        // it is.
        if (extras != null) {
            final String id = extras.getString(PARAM_USER_ID);
            if (id != null) {
                mUserId = id;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View v = layoutInflater.inflate(R.layout.fragment_profile_feed, viewGroup, false);
        createUI(v);
        // Set each time the view is created, so loading is allowed again for the new view.
        isLoadingMore = true;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first portion is requested once the activity exists.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the spinner is hidden; the request keeps running, and its result is applied only
        // while the fragment is still added.
        hideProgressBar();
    }

    private void createUI(View view) {
        mIsFirstLoadedPosts = true;
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.profile_feed_refreshLayout);
        mListView = (ListView) view.findViewById(R.id.profile_feed_list);
        mNoDataView = view.findViewById(R.id.fragment_profile_feed_no_data);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.pink);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses an exact match. Example: 20 rows, first visible 10 and 9 visible gives 19
                // == 20 - 1, so a load starts.
                if (firstVisibleItem + visibleItemCount == totalItemCount - LOADING_THRESHOLD) {
                    if (!isLoading) {
                        loadData();
                    }
                }
            }
        });
        // launch fullscreen view of post when item of listview is being clicked
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is null after a refresh until the next response arrives.
                if (mAdapter != null) {
                    ProfilePost element = (ProfilePost) mAdapter.getItem(position);
                    String postID = element.getId();
                    final Intent postViewIntent = new Intent();
                    postViewIntent.setClass(getActivity(), PostViewFragmentActivity.class);
                    postViewIntent.putExtra("imageId", postID);
                    startActivity(postViewIntent);
                }
            }
        });

        mListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        mListView.setFastScrollEnabled(false);
        mListView.setSmoothScrollbarEnabled(true);
        mListView.setDrawSelectorOnTop(true);
        mListView.setCacheColorHint(0);
    }


    private void showProgressBar() {
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideProgressBar() {
        if (mListView != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private boolean isAdapterEmpty() {
        return mAdapter == null || mAdapter != null && mAdapter.getCount() == 0;
    }

    private void loadData() {
        // loadData does not clear isLoadingMore, so isLoading is what stops duplicate scroll
        // loads.
        if (isLoadingMore) {
            getFeed();
        }
    }

    private void refreshData() {
        if (!ConnectionUtils.isOnline(getActivity())) {
            mSwipeRefreshLayout.setRefreshing(false);
            DialogUtils.showNetworkErrorDialog(getActivity());
        } else {
            // With the adapter null, the next response creates a new adapter and sets it on the
            // list, replacing the old rows.
            mAdapter = null;
            isLoadingMore = true;
            currentOffset = 0;
            loadData();
        }
    }

    private void onFeedLoadTaskComplete(ProfilePosts feedData) {
        if (mIsFirstLoadedPosts) {
            mIsFirstLoadedPosts = false;
        }

        // currentOffset advances by 20 only when a page arrives, so a failed page is asked for
        // again by the next load.
        if (feedData == null) {
            Utils.logError(TAG, "Error on loading feed data: data is NULL");
            Utils.showToast(getString(R.string.profile_fragment_feed_data_loading_error));
        } else {
            List<ProfilePost> feed = feedData.getPosts();
            // An empty portion for an existing adapter ends paging. An empty first portion instead
            // shows the no-data view and still creates the adapter.
            if (feed.size() == 0 && mAdapter != null) {
                isLoadingMore = false;
            } else {
                mNoDataView.setVisibility(feed.size() == 0 ? View.VISIBLE : View.GONE);
                if (mAdapter == null) {
                    mAdapter = new ProfileFeedAdapter(getActivity(), feedData);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.appendNextPortionOfData(feedData);
                }
                // Example: offsets 0, 20 and 40 for the first three portions received.
                currentOffset += 20;
                isLoading = false;
            }
        }
    }

    private void getFeed() {
        isLoading = true;
        showProgressBar();
        // The request carries the user id and the current offset.
        getSpiceManager().execute(new GetProfileFeedRequest(mUserId, currentOffset), new RequestListener<ProfilePosts>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadFeedFinished();
            }

            @Override
            public void onRequestSuccess(ProfilePosts profilePosts) {
                // Runs before the isAdded check, so the spinner and the isLoading flag are reset
                // even when the fragment has been detached.
                loadFeedFinished();
                if (isAdded()) {
                    onFeedLoadTaskComplete(profilePosts);
                }
            }
        });
    }

    private void loadFeedFinished() {
        hideProgressBar();
        isLoading = false;
    }
}
